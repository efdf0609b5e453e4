/*
 * MIDlet entry point: the constructor stores the static instance, creates the SmsStore, and shows
 * a full-screen MainCanvas; the lifecycle methods do nothing.
 */
package unnamed;

import game.SmsStore;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 *  主midlet
 **/
public class GameMIDlet extends MIDlet {

	public static GameMIDlet instance;
	public static SmsStore sms;
public GameMIDlet() {
    // instance is assigned first because the SmsStore constructor receives it.
    instance = this;
  sms = new SmsStore(instance, "/game.png");
	MainCanvas main = new MainCanvas(this);
	main.setFullScreenMode(true);
	Display.getDisplay(this).setCurrent(main);
}

protected void startApp() throws MIDletStateChangeException {
}

protected void pauseApp() {
}

protected void destroyApp(boolean unconditional) {
}
}
