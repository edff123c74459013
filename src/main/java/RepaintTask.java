/*
 * Timer task that repaints the canvas AppGuard.currentCanvas returns, and swallows any exception
 * so that it does not end the Timer's thread.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask  extends TimerTask {

        public RepaintTask() {
         super();
    }

        public final void run() {

            try {
                
                ((Canvas) AppGuard.currentCanvas()).repaint();
            } catch (Exception e) {
                
            }
        }
}
