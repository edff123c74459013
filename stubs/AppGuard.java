// Stand-in for the game's guard check, outside code that cannot be had here. It stays in force:
// both checks always refuse, and nothing lets them pass.
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class AppGuard {

    private static MIDlet midlet;

    public static byte check(MIDlet m) {
        midlet = m;
        return check();
    }

    public static byte check() {
        return 1;
    }

    public static Displayable currentCanvas() {
        return Display.getDisplay(midlet).getCurrent();
    }
}
