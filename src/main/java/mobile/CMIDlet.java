/*
 * Routes MIDlet lifecycle calls to GameCanvas: the first start registers this MIDlet, pausing sets
 * pausePrompt, and destroying requests exit.
 */
package mobile;

import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
	protected void startApp() {
		if (GameCanvas.midlet == null) {
			GameCanvas.midlet = this;
			GameCanvas.startOrStop(1);
		} else {
			GameCanvas.startOrStop(3);
		}
	}
	protected void pauseApp() {
		GameCanvas.pausePrompt = true;
		GameCanvas.startOrStop(2);
		notifyPaused();
	}
	protected void destroyApp(boolean b) {
		GameCanvas.requestExit();
	}
}
