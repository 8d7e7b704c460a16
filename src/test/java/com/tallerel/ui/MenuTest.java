/*
 * Checks the main menu in MicroEmulator. A new MIDlet starts before each test; each test waits for
 * the menu titled VoiceGuard, reaches a screen by key presses on an entry or by a command, and
 * comes back or ends the MIDlet.
 */
package com.tallerel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Start, Help, About and Exit, in MicroEmulator. */
public class MenuTest {

    @Before
    public void startMidlet() {
        Emulator.start();
    }

    @Test
    public void splashThenMainMenu() throws Exception {
        Emulator.waitFor(VGSplashScreen.class);
        long shown = System.currentTimeMillis();
        List menu = (List) Emulator.waitFor("VoiceGuard");
        // The splash is seen by polling that can lag up to 100 ms, so the menu only has to come
        // over 2 s after that.
        assertTrue(System.currentTimeMillis() - shown > 2000);
        String[] entries = {"Start", "Settings", "Help", "About", "Exit"};
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
            assertNotNull(menu.getImage(i));
        }
    }

    @Test
    public void helpFromEntryAndCommand() throws Exception {
        Emulator.waitFor("VoiceGuard");
        // Entry 2 is Help in the order checked above; the menu also carries a Help command.
        Emulator.select(2);
        Emulator.waitFor("Help");
        Emulator.command("Back");
        Emulator.waitFor("VoiceGuard");
        Emulator.command("Help");
        Emulator.waitFor("Help");
        Emulator.command("Back");
        Emulator.waitFor("VoiceGuard");
    }

    @Test
    public void about() throws Exception {
        Emulator.waitFor("VoiceGuard");
        Emulator.select(3);
        Emulator.waitFor("About");
        Emulator.command("Back");
        Emulator.waitFor("VoiceGuard");
    }

    @Test
    public void exitFromEntry() throws Exception {
        Emulator.waitFor("VoiceGuard");
        Emulator.select(4);
        // The MIDlet has ended once MicroEmulator's current MIDlet is no longer a
        // MidletVoiceGuard.
        Emulator.waitForExit();
    }

    @Test
    public void exitFromCommand() throws Exception {
        Emulator.waitFor("VoiceGuard");
        Emulator.command("Exit");
        Emulator.waitForExit();
    }
}
