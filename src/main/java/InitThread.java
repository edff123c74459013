/*
 * Calls AppGuard.check on its own thread, ignoring its canvas argument and any exception.
 */
import javax.microedition.lcdui.Canvas;

final class InitThread extends Thread {

    InitThread(Canvas racingCanvas) {
    }

    public final void run() {
        try {
            AppGuard.check();
        } catch (Exception exception) {
        }
    }
}
