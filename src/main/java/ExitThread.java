/**
 * Ends the MIDlet off the caller's thread: destroyApp, then notifyDestroyed.
 */
final class ExitThread extends Thread {

    private RacingMidlet midlet;

    ExitThread(RacingMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
