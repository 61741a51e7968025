/*
 * Drives the main menu, the scrolling ranking list and three-letter name entry, and keeps the
 * ranking table in the MIDP record store "aiji1", with the same steps also applied to a second
 * store, "DBs". Each stored row is a 3-character prefix followed by a 6-digit zero-padded number,
 * read back by record IDs 1 to 10 in rank order. The constructor seeds the store if it is empty
 * and sets GameUtils.enteringName when GameUtils.levelIndex is below one of the first nine stored
 * numbers. handleKey then edits nameIndices, and on the left soft key submitName builds the name
 * and insertScore writes it into the table. paintRanking re-reads the store on every call, and the
 * paint methods draw from the images that loadAssets loads.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import game.engine.util.res.ResourceLoader;
import game.engine.core.sprite.TileMap;

public class HighScoreScreen {
	// 排名数据
	private String[] scores = new String[10];
	/**
	 * scrollY is the y of the first ranking row; drawRankRows lowers it by 3 per call, starting
	 * from 200, until it stops at 45, so the list slides up into place.
	 */
	private int initialScrollY = 200, scrollY = initialScrollY;
	private byte startCursor = 1;
	// 字母表
	public String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "!", "\"", ",", "?", ".", ":" };
	/**
	 * Index equals digit value, so drawRankRows turns a character into its glyph offset by finding
	 * it here; letters above holds 32 entries, matching the 0 to 31 wrap in handleKey.
	 */
	public String[] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	// 字母索引
	private byte[] nameIndices = new byte[3];

	/**
	 * Selected name position, 0 to 2; handleKey wraps it at both ends, and the paint methods put
	 * the yellow bar 13 px further right of x 70 for each step.
	 */
	private byte cursor;
	private Image letterImage;
	private Image numberImage;
	/**
	 * Current menu item, 0 to 5, wrapped by selectPrevious and selectNext and acted on by
	 * activateItem.
	 */
	private byte menuIndex = 0;

	/**
	 * Static and assigned by loadAssets, so every instance of this class sees the same image.
	 */
	public static Image hanziImage;
	// 标题图像
	private Image titleImage;

	private Image arrowImage;
	private MainCanvas canvas;

	/**
	 * Seeds the "aiji1" store if it is empty and sets GameUtils.enteringName from
	 * GameUtils.levelIndex as it is at construction.
	 */
	public HighScoreScreen(MainCanvas canvas) {
		this.canvas = canvas;
		initRankingStore();
	}

	/**
	 * Draws a left arrow just left of x and a right arrow 53 px right of it, each through a 6 by 9
	 * clip over the arrow strip; the arrow matching MainCanvas.arrowDir shows a slice 12 px
	 * further left in the strip than the plain one. With x = 63 the clips sit at x 55 and 116. The
	 * clip is reset to the whole screen at the end so later drawing is not cut off.
	 */
	private void drawArrows(Graphics g, int x, int y) {
		// 左箭头
		int gapNum = 13;
		g.setClip(x - 8, y, 6, 9);
		if (MainCanvas.arrowDir == GameUtils.KEY_LEFT)
			g.drawImage(arrowImage, x - 14, y, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(arrowImage, x - 26, y, Graphics.TOP | Graphics.LEFT);

		// 右箭头
		g.setClip(x + 1 + gapNum * 4, y, 6, 9);

		if (MainCanvas.arrowDir == GameUtils.KEY_RIGHT)
			g.drawImage(arrowImage, x + 1 + gapNum * 4, y, Graphics.TOP
					| Graphics.LEFT);
		else
			g.drawImage(arrowImage, x - 11 + gapNum * 4, y, Graphics.TOP
					| Graphics.LEFT);

		g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
	}

	/**
	 * Shows one menu label at a time through a 49 by 13 window at (63, 187), using menuIndex as
	 * the reel frame. Item 1 shows frame 1 when music is on and frame 8 when it is off, and item 3
	 * is drawn 6 px further right. drawArrows then resets the clip this method leaves set.
	 */
	public void paintMenu(Graphics graphics) {
		// 绘制标题
		graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		graphics.setClip(63, 187, 49, 13);
		// 绘制菜单标签
		if (menuIndex == 1) {
			if (GameUtils.musicOn) {
				canvas.drawReel(graphics, 63, 187, 1, false);
			} else {
				canvas.drawReel(graphics, 63, 187, 8, false);
			}
		} else if (menuIndex == 3) {
			canvas.drawReel(graphics, 63 + 6, 187, menuIndex, false);
		} else {
			canvas.drawReel(graphics, 63, 187, menuIndex, false);
		}

		drawArrows(graphics, 60 + 3, 186 + 3);
	}

	/**
	 * Starts the menu music and loads the images the paint methods draw from; arrowImage is read
	 * directly, after ResourceLoader.finishLoading. An IOException is printed, and any image after
	 * the failing call stays unassigned.
	 */
	public void loadAssets() {
		try {
			ResourceLoader.playMidi("menu.MID");
			// 加载标题图 
			titleImage = ResourceLoader.loadImage("title.png");

			// 加载其他资源
			numberImage = ResourceLoader.loadImage("number.png");
			letterImage = ResourceLoader.loadImage("letter.png");
			hanziImage = ResourceLoader.loadImage("zi.png");

			ResourceLoader.finishLoading();

			arrowImage = Image.createImage("/jiantou.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same steps as loadAssets, in the same order.
	 */
	public void loadAssetsCopy() {
		try {
			ResourceLoader.playMidi("menu.MID");
			// 加载标题图 
			titleImage = ResourceLoader.loadImage("title.png");

			// 加载其他资源
			numberImage = ResourceLoader.loadImage("number.png");
			letterImage = ResourceLoader.loadImage("letter.png");
			hanziImage = ResourceLoader.loadImage("zi.png");

			ResourceLoader.finishLoading();

			arrowImage = Image.createImage("/jiantou.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves to the previous of the six items, wrapping from 0 to 5, and records the direction so
	 * drawArrows highlights the left arrow.
	 */
	public void selectPrevious() {
		menuIndex--;
		if (menuIndex < 0)
			menuIndex = 5;
		MainCanvas.arrowDir = GameUtils.KEY_LEFT;
	}

	/**
	 * Moves to the next item, wrapping from 5 to 0, and records the direction so drawArrows
	 * highlights the right arrow.
	 */
	public void selectNext() {
		menuIndex++;
		if (menuIndex > 5)
			menuIndex = 0;
		MainCanvas.arrowDir = GameUtils.KEY_RIGHT;
	}

	/**
	 * Item 0 switches to play, and when the game has not been started yet it also sets
	 * MainCanvas.transitioning and marks the game as started. Item 1 flips musicOn, which
	 * paintMenu shows as frame 1 or 8. Items 2 to 4 change scene, and item 5 clears the running
	 * flag before calling Egypt.exit().
	 */
	public void activateItem() {
		switch (menuIndex) {
		case 0:
			if (canvas.isGameStarted()) {
				MainCanvas.scene = GameUtils.SCENE_PLAY;
			} else {
				MainCanvas.scene = GameUtils.SCENE_PLAY;
				MainCanvas.transitioning = true;
				canvas.setGameStarted(true);
			}
			break;
		case 1:
			GameUtils.musicOn = !GameUtils.musicOn;
			break;
		case 2:
			MainCanvas.scene = GameUtils.SCENE_HELP;
			break;
		case 3:
			MainCanvas.scene = GameUtils.SCENE_RANKING;
			break;
		case 4:
			MainCanvas.scene = GameUtils.SCENE_ABOUT;
			break;
		case 5:
			MainCanvas.running = false;
			Egypt.exit();
			break;
		}
	}

	// 排行榜

	public void paintRanking(Graphics g) {
		// 重新读取排名
		scores = readScores();
		// 绘制排名行
		drawRankRows(g);
	}

	/**
	 * Draws the title and nine rows 16 px apart, starting from scrollY. The rank for row i is
	 * glyph i + 1 of the number strip, so the first row shows the glyph that the digit lookup
	 * below uses for 1. Characters 3 to 8 of each record are drawn as digit glyphs, and the
	 * 3-character prefix is skipped. Each record must be at least 9 characters long; for example,
	 * "2ND020000" gives the glyphs 0, 2, 0, 0, 0, 0.
	 */
	private void drawRankRows(Graphics graphics) {
		scrollY -= 3;
		if (scrollY <= 45)
			scrollY = 45;

		GameUtils.drawOutlinedText(graphics, "排  行  榜", 62,
				18, 0);

		// Only the first nine of the ten records are drawn.
		for (int i = 0; i < 9; i++) {
			// 绘制排名数字
			graphics.setClip(20, (i * 16) + scrollY, 35, 7);
			// Through the 35 by 7 clip this shows the leftmost 35 px of the letter strip on every
			// row.
			graphics.drawImage(letterImage, 20, (i * 16) + scrollY,
					Graphics.TOP | Graphics.LEFT);

			graphics.setClip(60, (i * 16) + scrollY, 7, 7);
			graphics.drawImage(numberImage, 60 - ((i + 1) * 7), (i * 16)
					+ scrollY, Graphics.TOP | Graphics.LEFT);
			for (int j = 0; j < 9; j++) {
				if (j >= 3) {
					// A character not found in digits falls back to glyph 0.
					int digit = 0;
					for (int n = 0; n < digits.length; n++) {
						if (scores[i].substring(j, j + 1).equals(digits[n])) {
							digit = n;
							break;
						}

					}
					// j runs from 3 to 8, so x goes 89, 102 and so on up to 154; the strip is
					// shifted left by digit * 7 so the chosen glyph lands in the 7 by 7 clip.
					graphics.setClip(50 + 13 * j, (i * 16) + scrollY, 7, 7);
					graphics.drawImage(numberImage,
							50 + 13 * j - (digit * 7), (i * 16) + scrollY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * While GameUtils.enteringName is set, right/6 and left/4 move the cursor with wrap between 0
	 * and 2, and up/2 and down/8 step the letter under it through indices 0 to 31 with wrap. The
	 * left soft key then stores the name, switches to the ranking scene and clears levelIndex.
	 * Otherwise only the left soft key acts: it moves to the game-end scene, sets musicLevel to
	 * -1, advances progress and asks for a repaint.
	 */
	public void handleKey(int key) {
		if (GameUtils.enteringName) {
			if (key == GameUtils.KEY_RIGHT || key == GameUtils.KEY_SIX) {
				if (cursor < 2) {
					cursor++;
				} else {
					cursor = 0;
				}
			} else if (key == GameUtils.KEY_LEFT || key == GameUtils.KEY_FOUR) {
				if (cursor > 0) {
					cursor--;
				} else {
					cursor = 2;
				}
			} else if (key == GameUtils.KEY_UP
					|| key == GameUtils.KEY_TWO) {
				// Up moves back through letters, so index 0 ("A") wraps to 31, the last entry.
				if (nameIndices[cursor] > 0) {
					nameIndices[cursor]--;
				} else {
					nameIndices[cursor] = 31;
				}
			} else if (key == GameUtils.KEY_DOWN
					|| key == GameUtils.KEY_EIGHT) {
				if (nameIndices[cursor] < 31) {
					nameIndices[cursor]++;
				} else {
					nameIndices[cursor] = 0;
				}
			} else if (key == GameUtils.KEY_SOFT_LEFT) {

				submitName();

				MainCanvas.scene = GameUtils.SCENE_RANKING;

				// insertScore clears levelIndex only after a successful rewrite; this line also
				// covers an early return when the score ranked nowhere.
				GameUtils.levelIndex = 0;
			}
		} else {

			if (key == GameUtils.KEY_SOFT_LEFT) {
				MainCanvas.scene = GameUtils.SCENE_GAME_END;
				GameUtils.musicLevel = -1;
				MainCanvas.progress++;
				canvas.repaint();
			}
		}
	}

	/**
	 * Clears the screen to black only when musicLevel is -2. During name entry it fills a blue 43
	 * by 24 box behind the letters when musicLevel is 12, draws the three selected glyphs 13 px
	 * apart from x 70 at y 150, and puts a 7 by 3 yellow bar under the cursor letter. The box
	 * spans x 65 to 108 and y 145 to 169, covering both the glyphs and the bar.
	 */
	public void paintNameEntry(Graphics g) {
		if (GameUtils.musicLevel == -2) {
			// 恢复背景

			g.setColor(0x000000);

			g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
			g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		}

		if (GameUtils.enteringName) {

			if (GameUtils.musicLevel == 12) {
				g.setClip(65, 145, 43, 24);

				g.setColor(255);
				g.fillRect(65, 145, 43, 24);
			}
			for (int i = 0; i < 3; i++) {
				g.setClip(70 + (i * 13), 150, 7, 7);
				// The letter strip: glyph n is 7 px wide at 7 * n.
				g.drawImage(letterImage, 70 + (i * 13) - nameIndices[i] * 7, 150,
						Graphics.TOP | Graphics.LEFT);
			}

			// 恢复裁剪区域
			g.setClip(0, 0, TileMap.getWidth(), TileMap.getHeight());

			// 绘制光标
			g.setColor(0xffff00);
			// With cursor 2 the bar starts at x 96, under the third glyph.
			g.fillRect(70 + (cursor * 13), 163, 7, 3);

		}
	}

	/**
	 * Does the same drawing as paintNameEntry without the musicLevel checks: the screen is always
	 * cleared to black first, and no box is drawn behind the letters.
	 */
	public void paintBlankScreen(Graphics g) {
		// 绘制黑色背景

		g.setColor(0x000000);
		g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);

		if (GameUtils.enteringName) {

			for (int i = 0; i < 3; i++) {
				g.setClip(70 + (i * 13), 150, 7, 7);
				// The letter strip: glyph n is 7 px wide at 7 * n.
				g.drawImage(letterImage, 70 + (i * 13) - nameIndices[i] * 7, 150,
						Graphics.TOP | Graphics.LEFT);
			}

			// 恢复裁剪区域
			g.setClip(0, 0, TileMap.getWidth(), TileMap.getHeight());

			// 绘制光标
			g.setColor(0xffff00);
			g.fillRect(70 + (cursor * 13), 163, 7, 3);

		}
	}

	/**
	 * Stores the current levelIndex through insertScore with no name letters, then returns the
	 * cursor to the first position.
	 */
	private void resetNameEntry() {
		insertScore("");
		cursor = 0;
	}

	// RecordStore 存储
	private String[] readScoresDb() {
		// Reads records 1 to n of the "DBs" store into a 10-slot array, without trimming and
		// without seeding. Slots with no record stay null; on an exception the message is printed
		// and whatever was read so far is returned.
		String[] nowScores = new String[10];
		try {
			// 打开或创建表
			RecordStore rs = RecordStore.openRecordStore("DBs", true);

			// 获取所有记录
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				nowScores[i - 1] = new String(rs.getRecord(i));
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
			System.out.println("getcom:" + e.toString());
		}
		return nowScores;
	}

	/**
	 * Runs the same steps as insertScore, applied to the "DBs" store, which this method does not
	 * seed.
	 */
	public void insertScoreDb(String name) {
		try {
			//打开或创建表
			RecordStore rs = RecordStore.openRecordStore("DBs", true);
			// 根据当前分数判断名次
			int rank = 0;
			String rankStr = "";
			//获取所有数据
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				rankStr = new String(rs.getRecord(i)).trim();
				// The number is everything after the 3-character prefix; the first row whose
				// number exceeds levelIndex gives the 1-based rank.
				if (Integer.parseInt(rankStr.substring(3, rankStr.length())) > GameUtils.levelIndex) {
					rank = i;
					break;
				}
			}
			// A score that ranks nowhere leaves the table as it is.
			if (rank == 0) {
				rs.closeRecordStore();
				return;
			}
			// Converts the 1-based record ID to a 0-based slot.
			rank--;
			//得到所有排名数据
			String[] nowScores = new String[10];
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				nowScores[i - 1] = new String(rs.getRecord(i)).trim();
			}
			//生成新纪录
			String rankname = name;
			String score = String.valueOf(GameUtils.levelIndex);
			int scorel = score.length();
			// Pads to six digits, so levelIndex 4500 becomes "004500".
			for (int i = 0; i < (6 - scorel); i++) {
				score = "0" + score;
			}
			name = rankname + score;
			rs.closeRecordStore();
			//删除当前数据表
			RecordStore.deleteRecordStore("DBs");
			//重新打开表
			rs = RecordStore.openRecordStore("DBs", true);
			//重新插入记录
			for (int i = 0; i < 10; i++) {
				if (i == rank) {
					rs.addRecord((name).getBytes(), 0, name.length());
				} else if (i < rank) {
					rs.addRecord(nowScores[i].getBytes(), 0, nowScores[i]
							.length());
				} else if (i > rank) {
					rs.addRecord(nowScores[i - 1].getBytes(), 0, nowScores[i - 1]
							.length());
				}
			}
			rs.closeRecordStore();
			//恢复数据
			GameUtils.levelIndex = 0;
			//内存回收
			System.gc();
		} catch (Exception e) {
			System.out.println("setRecord:" + e.toString());
		}
	}

	/**
	 * When "DBs" is empty, seeds it with ten "AAA" rows counting down from 10000 to 1000 in steps
	 * of 1000. It then sets GameUtils.enteringName if any of the stored numbers exceeds
	 * levelIndex. Unlike initRankingStore, this check includes the last row.
	 */
	public static void initCompetitionDb() {
		try {
			// 打开或创建表
			RecordStore rs = RecordStore.openRecordStore("DBs", true);

			// 如果数据库为空
			if (rs.getNumRecords() == 0) {
				for (int i = 0; i < 10; i++) {
					// 记录的默认数据格式为：AAA010000
					String rankName = "AAA";// 默认三个字母
					// i = 0 gives 10000, padded to "010000"; i = 9 gives 1000, padded to "001000".
					String score = String.valueOf(10000 - (i * 1000));
					int scorel = score.length();
					// 设置分数
					for (int n = 0; n < (6 - scorel); n++) {
						score = "0" + score;
					}
					// 初始化数据
					byte[] b = (rankName + score).getBytes();
					// 添加到数据
					rs.addRecord(b, 0, b.length);
				}

			}

			// 根据当前分数判断名次
			int rank = 0;
			String rankStr = "";
			GameUtils.enteringName = false;
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				rankStr = new String(rs.getRecord(i)).trim();
				if (Integer.parseInt(rankStr.substring(3, rankStr.length())) > GameUtils.levelIndex) {
					rank = i;
					GameUtils.enteringName = true;
					break;
				}
			}
			rs.closeRecordStore();

		} catch (Exception e) {
			System.out.println("isCompetition:" + e.toString());
		}
	}

	/**
	 * When "aiji1" is empty, seeds it with ten rows whose numbers rise from 10000 to 100000 in
	 * steps of 10000, each after a 3-character place label, then checks levelIndex against the
	 * stored rows.
	 */
	public void initRankingStore() {
		try {
			// 打开或创建表
			RecordStore rs = RecordStore.openRecordStore("aiji1", true);

			// 如果数据库为空
			if (rs.getNumRecords() == 0) {
				for (int i = 0; i < 10; i++) {
					// 记录的默认数据格式为：1ST010000
					String rankName = "";
					// 设置名次
					switch (i) {
					case 0:
						rankName = "1ST";
						break;
					case 1:
						rankName = "2ND";
						break;
					case 2:
						rankName = "3RD";
						break;
					case 3:
						rankName = "4TH";
						break;
					case 4:
						rankName = "5TH";
						break;
					case 5:
						rankName = "6TH";
						break;
					case 6:
						rankName = "7TH";
						break;
					case 7:
						rankName = "8TH";
						break;
					case 8:
						rankName = "9TH";
						break;
					case 9:
						rankName = "9TH";
						break;
					}
					// 设置分数

					String score = String.valueOf((i + 1) * 10000);
					//这样就会出现*10000的倍数
					// 设置分数
					int scorel = score.length();
					// (i + 1) * 10000 has five digits for i up to 8, so one zero is added, giving
					// "010000" for i = 0; i = 9 gives 100000, which needs none.
					for (int n = 0; n < (6 - scorel); n++) {
						score = "0" + score;
					}
					// 初始化数据
					byte[] b = (rankName + score).getBytes();
					// 添加到数据
					rs.addRecord(b, 0, b.length);
				}

			}

			// 根据当前分数判断名次
			int rank = 0;
			String rankStr = "";
			GameUtils.enteringName = false;
			// The last stored row is left out of this comparison. When a score beats one of the
			// first nine rows, enteringName is set, and handleKey then edits the name.
			for (int i = 1; i <= rs.getNumRecords() - 1; i++) {
				rankStr = new String(rs.getRecord(i)).trim();
				if (Integer.parseInt(rankStr.substring(3, rankStr.length())) > GameUtils.levelIndex) {
					rank = i;
					GameUtils.enteringName = true;
					break;
				}
			}
			rs.closeRecordStore();

		} catch (Exception e) {
			System.out.println("isCompetition:" + e.toString());
		}
	}

	/**
	 * Finds the first row whose number exceeds levelIndex, then rebuilds the store with the new
	 * row in that slot. With the seeded rows and levelIndex 25000, rows 1 and 2 (10000, 20000) do
	 * not exceed it but row 3 (30000) does, so the rank is 3 and the slot is 2. Old rows 0 and 1
	 * stay, the new row goes at 2, old rows 2 to 8 shift down one, and the old tenth row is
	 * dropped.
	 */
	public void insertScore(String name) {
		try {
			// 打开或创建表
			RecordStore rs = RecordStore.openRecordStore("aiji1", true);
			// 初始化当前名次
			int rank = 0;
			String rankStr = "";
			// 根据当前分数判断名次
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				rankStr = new String(rs.getRecord(i)).trim();
				if (Integer.parseInt(rankStr.substring(3, rankStr.length())) > GameUtils.levelIndex) {
					rank = i;
					break;
				}
			}

			// 没排到名次
			if (rank == 0) {
				rs.closeRecordStore();
				return;
			}

			rank--;

			// 获取所有纪录
			String[] nowScores = new String[10];
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				nowScores[i - 1] = new String(rs.getRecord(i)).trim();
			}
			// 生成分数纪录
			String rankname = name;
			String score = String.valueOf(GameUtils.levelIndex);
			int scorel = score.length();
			for (int i = 0; i < (6 - scorel); i++) {
				score = "0" + score;
			}
			name = rankname + score;

			// The store is closed, deleted and created again rather than edited, so the ten rows
			// added below get record IDs 1 to 10 in rank order, which the loops reading
			// getRecord(i) rely on.
			rs.closeRecordStore();

			// 删除当前数据库
			RecordStore.deleteRecordStore("aiji1");

			// 重新打开数据库
			rs = RecordStore.openRecordStore("aiji1", true);

			// 重新插入记录
			for (int i = 0; i < 10; i++) {
				if (i == rank) {
					rs.addRecord((name).getBytes(), 0, name.length());
				} else if (i < rank) {
					rs.addRecord(nowScores[i].getBytes(), 0, nowScores[i]
							.length());
				} else if (i > rank) {
					// Rows after the new one come from one slot earlier, so nowScores[9], the old
					// last row, is never written.
					rs.addRecord(nowScores[i - 1].getBytes(), 0,
							nowScores[i - 1].length());
				}
			}
			rs.closeRecordStore();

			// Reached only after a successful rewrite; an early return or an exception leaves
			// levelIndex as it was.
			GameUtils.levelIndex = 0;

			System.gc();

		} catch (Exception e) {
			System.out.println("setRecord:" + e.toString());
		}
	}

	/**
	 * 取出最新排行榜
	 */
	private String[] readScores() {
		// 初始化分数
		String[] nowScores = new String[10];
		// Seeds "aiji1" the same way as initRankingStore when it is empty, then copies records 1
		// to n into the array without trimming. On any exception the message is printed, and
		// entries not yet read stay null.
		try {
			// 打开或创建表
			RecordStore rs = RecordStore.openRecordStore("aiji1", true);

			// 如果数据库为空
			if (rs.getNumRecords() == 0) {
				for (int i = 0; i < 10; i++) {

					// 记录的默认数据格式为：1ST010000
					String rankName = "";
					// 设置名次
					switch (i) {
					case 0:
						rankName = "1ST";
						break;
					case 1:
						rankName = "2ND";
						break;
					case 2:
						rankName = "3RD";
						break;
					case 3:
						rankName = "4TH";
						break;
					case 4:
						rankName = "5TH";
						break;
					case 5:
						rankName = "6TH";
						break;
					case 6:
						rankName = "7TH";
						break;
					case 7:
						rankName = "8TH";
						break;
					case 8:
						rankName = "9TH";
						break;
					case 9:
						rankName = "9TH";
						break;
					}

					// 设置分数
					String score = String.valueOf((i + 1) * 10000);
					//这样就会出现*10000的倍数
					// 设置分数
					int scorel = score.length();
					for (int n = 0; n < (6 - scorel); n++) {
						score = "0" + score;
					}
					// 初始化数据
					byte[] b = (rankName + score).getBytes();
					// 添加到数据
					rs.addRecord(b, 0, b.length);
				}

			}

			// 获取所有记录
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				nowScores[i - 1] = new String(rs.getRecord(i));
			}

			rs.closeRecordStore();
			rs = null;

		} catch (Exception e) {
			System.out.println("getcom:" + e.toString());
		}

		return nowScores;
	}

	/**
	 * Builds the three-character name from the letters picked by nameIndices (indices 2, 0, 19
	 * give "CAT"), stores it with the current levelIndex and returns the cursor to the first
	 * position.
	 */
	public void submitName() {
		String text = letters[nameIndices[0]] + letters[nameIndices[1]]
				+ letters[nameIndices[2]];
		insertScore(text);
		cursor = 0;
	}

	public byte getCursor() {
		return cursor;
	}

	public void setCursor(byte cursor) {
		this.cursor = cursor;
	}
}
