/**
 * Test-only MIDlet. Behind the guard its startApp opens the real menu with showMenu(); with
 * behindGuard false it runs RacingMidlet's own startApp, guard included.
 */
public class GuardedMidlet extends RacingMidlet {

    static boolean behindGuard = true;
    static GuardedMidlet instance;

    public GuardedMidlet() {
        instance = this;
    }

    public void startApp() {
        if (behindGuard) {
            showMenu();
        } else {
            super.startApp();
        }
    }
}
