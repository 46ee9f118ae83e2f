/*
 * MIDlet entry point that holds one static reference to itself and one shared game canvas. On
 * start it puts that canvas on the display and builds the credits text, including the version read
 * from the application descriptor. On destroy it tells the platform the app has ended and clears
 * the static reference.
 */
package newfire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GroundFire extends MIDlet {

    static GroundFire instance = null;
    static GameCanvas canvas = new GameCanvas();

    public GroundFire() {
        instance = this;

    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        // The credits are rebuilt on every startApp call, so a resume after pause sets them again.
        GameCanvas.creditsText = "Robot Planet"
                + "\nVersion\uff1a" + getAppProperty("MIDlet-Version")
                + "\nExample Studio product"
                + "\nExample Studio Inc."
                + "\nProducer"
                + "\nJohnDoe"
                + "\nScript\uff1a"
                + "\nJaneRoe"
                + "\nProgrammer\uff1a"
                + "\nSamPlace"
                + "\nArtist\uff1a"
                + "\nJohnDoe"
                + "\nTest\uff1a"
                + "\nAlexSample";
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
        instance = null;
    }
}
