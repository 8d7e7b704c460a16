package com.tallerel.ui;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs VoiceGuard in MicroEmulator's headless host and works it as a user does: with the keys,
 * and with the commands that the soft keys fire.
 */
class Emulator {

    /** MicroEmulator's phone, which has no vibrator: it keeps the vibrations asked of it. */
    public static class Phone extends J2SEDevice {
        static final Vector vibrations = new Vector();

        public boolean vibrate(int duration) {
            vibrations.addElement(Integer.valueOf(duration));
            return super.vibrate(duration);
        }
    }

    /** What is printed on standard output since the last start, where the stand-ins report. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                stdout.write(b);
            }
        }, true));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The microphone hears 4 quiet samples of 500 ms, then these, a sample each, again and again. */
    static void microphone(int... loud) throws Exception {
        File file = File.createTempFile("sound", ".raw");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[4 * 4000]);
        for (int i = 0; i < 30; i++) {
            byte[] sample = new byte[4000];
            Arrays.fill(sample, (byte) loud[i % loud.length]);
            out.write(sample);
        }
        out.close();
        System.setProperty("voiceguard.microphone", file.getPath());
    }

    static void start(String... options) {
        printed.reset();
        Phone.vibrations.removeAllElements();
        String[] args = new String[options.length + 5];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--device";
        args[options.length + 1] = Phone.class.getName();
        args[options.length + 2] = "--appclassloader";
        args[options.length + 3] = "system";
        args[options.length + 4] = MidletVoiceGuard.class.getName();
        Headless.main(args);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to 10 s until the condition holds. */
    static void waitUntil(String what, Condition condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("no " + what + ", but " + current());
    }

    /** Waits for a screen of this kind. */
    static <T> T waitFor(Class<T> kind) throws Exception {
        waitUntil(kind.getSimpleName(), () -> kind.isInstance(current()));
        return kind.cast(current());
    }

    /** Waits for a screen with this title. */
    static Displayable waitFor(String title) throws Exception {
        waitUntil("screen titled " + title, () -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    static void press(int gameAction) {
        int key = org.microemu.device.DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
        display().keyPressed(key);
        display().keyReleased(key);
    }

    /** Picks a menu entry: to the top, down to the entry, then fire. */
    static void select(int index) {
        for (int i = 0; i < 5; i++) {
            press(Canvas.UP);
        }
        for (int i = 0; i < index; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    /** The command with this label on the current screen, or null. */
    static Command find(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(current());
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (label.equals(c.getLabel())) {
                return c;
            }
        }
        return null;
    }

    /** Fires the command with this label on the current screen, as its soft key does. */
    static void command(String label) throws Exception {
        Command c = find(label);
        if (c == null) {
            fail("no command " + label + " on " + current().getTitle());
        }
        display().commandAction(c, current());
    }

    /** Waits for the MIDlet to end, when MicroEmulator shows its launcher instead. */
    static void waitForExit() throws Exception {
        waitUntil("end of the MIDlet", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MidletVoiceGuard));
    }
}
