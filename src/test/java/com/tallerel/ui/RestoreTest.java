/*
 * Saves settings through the form and exits. It then resets VGPreferences to what a new start on a
 * phone holds and starts again on the same on-disk record store. Every value seen afterwards, from
 * menu language to alert threshold, must therefore come from the stored record.
 */
package com.tallerel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.tallerel.data.VGPreferences;

/** Settings stored in MicroEmulator's record store on disk, back at the next start. */
public class RestoreTest {

    @Test
    public void storedSettingsInUseAtNextStart() throws Exception {
        // the record store lies under user.home, here a new one
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // With "--rms file" the records are kept on disk under user.home, where the second start
        // reads them back.
        Emulator.start("--rms", "file");
        // Language index 1 is the one whose menu texts, command labels and alert words the later
        // asserts expect.
        SettingsTest.enter(SettingsTest.openSettings(), "2000", true, "+3612345678", 1);
        Emulator.command("Save");
        Emulator.waitFor(List.class);
        Emulator.command("Exit");
        Emulator.waitForExit();

        // a new start on a phone begins with the defaults in memory
        VGPreferences.SENSIBILITY = 150000;
        VGPreferences.ENABLED_LOCALALERT = VGPreferences.ENABLED_SMSALERT = false;
        VGPreferences.ENABLED_TONEALERT = VGPreferences.ENABLED_VIBRATEALERT = VGPreferences.ENABLED_FLASHALERT = false;
        VGPreferences.ALERTPHONENUMBER = VGPreferences.SMSALERTTEXT = "";
        VGPreferences.setLanguage(VGPreferences.ELanguageEn);

        // 4000 bytes of 1 against silence: 4000, over the stored 2000 and under the default
        Emulator.microphone(1);
        Emulator.start("--rms", "file");
        List menu = (List) Emulator.waitFor("VoiceGuard");
        assertEquals("Indítás Beállítások Súgó Névjegy Kilépés",
                menu.getString(0) + " " + menu.getString(1) + " " + menu.getString(2) + " " + menu.getString(3) + " " + menu.getString(4));
        assertEquals("2000 true true true true true +3612345678 Kitchen 1", SettingsTest.shown(SettingsTest.openSettings()));
        assertEquals("Beállítások", Emulator.current().getTitle());
        // Commands are found by label, so Back goes by its name in the stored language.
        Emulator.command("Vissza");

        Emulator.waitFor(List.class);
        Emulator.select(0);
        assertEquals("A VoiceGuard figyel", ((StringItem) Emulator.waitFor(Form.class).get(0)).getText());
        // An SMS shows the stored threshold at work: a level of about 4000 is over 2000 but would
        // raise none against the default 150000.
        Emulator.waitUntil("SMS", () -> Emulator.printed.toString().contains("SMS to"));
        String out = Emulator.printed.toString();
        assertTrue(out, out.matches("(?s).*SMS to \\+3612345678: VoiceGuard riasztás \\(.+, küszöb 2000, szint \\d+\\) Kitchen.*"));
        assertTrue(out, out.contains("Tone: note 60"));
        // This class has no @After, so the property is cleared by hand; a failed assert above
        // skips this.
        System.clearProperty("voiceguard.microphone");
    }
}
