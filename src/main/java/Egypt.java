/*
 * Shows one main canvas and starts its thread when the platform calls startApp. The static exit()
 * stops that thread and ends the app through the instance the constructor saved.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Egypt extends MIDlet {

    private static Egypt instance;
    
    private MainCanvas mainScreen;

    public Egypt() {
    	mainScreen = new MainCanvas();
        instance = this;
    }

    public void startApp() {
    	
        Display.getDisplay(this).setCurrent(mainScreen);
        mainScreen.startThread();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
    	
        MainCanvas.stopThread();
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
