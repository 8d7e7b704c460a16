package com.tallerel.ui;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs VoiceGuard in MicroEmulator's headless host and works it as a user does: with the keys,
 * and with the commands that the soft keys fire.
 */
class Emulator {

    static void start(String... options) {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = MidletVoiceGuard.class.getName();
        Headless.main(args);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to 10 s for a screen with this title. */
    static Displayable waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(100);
        }
        fail("no screen titled " + title + ", but " + current() + " titled " + current().getTitle());
        return null;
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

    /** Fires the command with this label on the current screen, as its soft key does. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (label.equals(c.getLabel())) {
                display().commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d.getTitle());
    }

    /** Waits up to 10 s for the MIDlet to end, when MicroEmulator shows its launcher instead. */
    static void waitForExit() throws InterruptedException {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MidletVoiceGuard; i++) {
            Thread.sleep(100);
        }
        if (MIDletBridge.getCurrentMIDlet() instanceof MidletVoiceGuard) {
            fail("the MIDlet did not end");
        }
    }
}
