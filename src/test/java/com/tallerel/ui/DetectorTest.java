package com.tallerel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.tallerel.data.VGPreferences;

/** The detector screen and its alerts, in MicroEmulator, fed a sound file: quiet, then loud. */
public class DetectorTest {
    @After
    public void forgetMicrophone() {
        System.clearProperty("voiceguard.microphone");
    }

    /**
     * Entry 0 of the menu titled VoiceGuard opens the detector, which is a Form.
     */
    private static Form openDetector() throws Exception {
        Emulator.start();
        Emulator.waitFor("VoiceGuard");
        Emulator.select(0);
        return Emulator.waitFor(Form.class);
    }

    /**
     * The SMS flag is on in every call, so whether an SMS goes out depends on the number alone; an
     * empty number must send none.
     */
    private static void alerts(boolean enabled, String number) {
        VGPreferences.SENSIBILITY = 150000;
        VGPreferences.ENABLED_LOCALALERT = enabled;
        VGPreferences.ENABLED_TONEALERT = enabled;
        VGPreferences.ENABLED_VIBRATEALERT = enabled;
        VGPreferences.ENABLED_FLASHALERT = enabled;
        VGPreferences.ENABLED_SMSALERT = true;
        VGPreferences.ALERTPHONENUMBER = number;
        VGPreferences.SMSALERTTEXT = "Kitchen";
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the count even
     * when part ends the text: "ab,ab" on "ab" gives 3 pieces, so 2. Pattern.quote keeps "+" and
     * "(" literal.
     */
    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void detectionFollowsSamplesOutlastsPauseStopsAndStartsAgain() throws Exception {
        alerts(false, "");
        // Loud and silent samples take turns after the quiet ones, and no loud sample reaches the
        // sensibility.
        Emulator.microphone(20, 0);
        Form detector = openDetector();
        StringItem status = (StringItem) detector.get(0);
        StringItem level = (StringItem) detector.get(1);
        Gauge gauge = (Gauge) detector.get(2);
        Emulator.waitUntil("listening", () -> status.getText().equals("VoiceGuard is listening"));
        // 4000 bytes of 20 against silence: about 80000 of 150000
        Emulator.waitUntil("level and gauge of a loud sample", () -> !level.getText().equals("0")
                && gauge.getValue() > 0 && gauge.getValue() == Integer.parseInt(level.getText()) * 100 / 150000);
        // as MicroEmulator does when its window is minimized and restored
        MIDletBridge.getMIDletAccess().pauseApp();
        // The sleep gives the restart time to act; afterwards the detector must still be shown and
        // listening.
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(1000);
        assertSame(detector, Emulator.current());
        assertEquals("VoiceGuard is listening", status.getText());

        Emulator.command("Stop");
        // Stopping shows "-" as the level and removes the Stop command; Start puts it back.
        Emulator.waitUntil("stop", () -> status.getText().equals("VoiceGuard is off") && level.getText().equals("-"));
        assertNull(Emulator.find("Stop"));
        Emulator.command("Start");
        Emulator.waitUntil("listening again", () -> status.getText().equals("VoiceGuard is listening"));
        assertNotNull(Emulator.find("Stop"));

        Emulator.command("Back");
        Emulator.waitFor(List.class);
        assertEquals("VoiceGuard is off", status.getText());
    }

    @Test
    public void startFailsWithoutMicrophone() throws Exception {
        Form detector = openDetector();
        Emulator.waitUntil("start failure", () -> "Failed to start noise detecting!".equals(((StringItem) detector.get(0)).getText()));
    }

    @Test
    public void enabledAlertsRaisedOnce() throws Exception {
        alerts(true, "+3612345678");
        // Every sample after the quiet ones is loud, so noise goes on being heard; the counts
        // below check that each alert still goes out once.
        Emulator.microphone(100);
        openDetector();
        Emulator.waitFor(VGFlashAlertCanvas.class);
        long flashed = System.currentTimeMillis();
        Emulator.waitFor(Form.class);
        // The flash canvas gives way to the detector form only after more than 4.5 s.
        assertTrue(System.currentTimeMillis() - flashed > 4500);
        Emulator.command("Back");
        Emulator.waitFor(List.class);

        String out = Emulator.printed.toString();
        assertEquals(out, 1, count(out, "Playing audio/mp3: 8340 bytes"));
        assertEquals(out, 1, count(out, "Tone: note 60, 1500 ms, volume 100"));
        assertEquals(out, 1, count(out, "SMS to "));
        Matcher sms = Pattern.compile("SMS to \\+3612345678: VoiceGuard alert \\(.+, threshold 150000, level (\\d+)\\) Kitchen").matcher(out);
        assertTrue(out, sms.find());
        assertTrue(Integer.parseInt(sms.group(1)) > 150000);
        assertEquals("[3000]", Emulator.Phone.vibrations.toString());
    }

    @Test
    public void disabledAlertsAndEmptyNumberRaiseNothing() throws Exception {
        alerts(false, "");
        Emulator.microphone(100);
        Form detector = openDetector();
        // The gauge is level * 100 / 150000, as the first test checks, so 100 means a level of
        // 150000 or more; the sleep leaves time for alerts that must not come.
        Emulator.waitUntil("a sample over the sensibility", () -> ((Gauge) detector.get(2)).getValue() == 100);
        Thread.sleep(1000);
        assertTrue(Emulator.current() instanceof Form);
        String out = Emulator.printed.toString();
        assertEquals(out, 0, count(out, "Playing") + count(out, "Tone:") + count(out, "SMS to"));
        assertTrue(Emulator.Phone.vibrations.isEmpty());
        Emulator.command("Back");
    }
}
