package game.engine.core.sprite;

/**
 * Base of the game's drawable helpers. GameUtils extends it; it holds no state of its own.
 */
public class Sprite {
}
