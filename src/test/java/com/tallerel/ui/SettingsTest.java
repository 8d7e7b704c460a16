package com.tallerel.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The settings screen and record 1 of the record store, in MicroEmulator. */
public class SettingsTest {

    static Form openSettings() throws Exception {
        Emulator.waitFor(List.class);
        Emulator.select(1);
        return Emulator.waitFor(Form.class);
    }

    /** The form's values: sensibility, the five alerts, number, text, language. */
    static String shown(Form form) {
        StringBuffer values = new StringBuffer(((TextField) form.get(0)).getString());
        for (int i = 1; i <= 5; i++) {
            values.append(" ").append(((ChoiceGroup) form.get(i)).isSelected(0));
        }
        values.append(" ").append(((TextField) form.get(6)).getString());
        values.append(" ").append(((TextField) form.get(7)).getString());
        return values.append(" ").append(((ChoiceGroup) form.get(8)).getSelectedIndex()).toString();
    }

    /** Enters the values that shown() gives, as the user does. */
    static void enter(Form form, String sensibility, boolean alerts, String number, int language) {
        ((TextField) form.get(0)).setString(sensibility);
        for (int i = 1; i <= 5; i++) {
            ((ChoiceGroup) form.get(i)).setSelectedIndex(0, alerts);
        }
        ((TextField) form.get(6)).setString(number);
        ((TextField) form.get(7)).setString("Kitchen");
        ((ChoiceGroup) form.get(8)).setSelectedIndex(language, true);
    }

    /** Record 1 in the order that VGRMSManager writes it. */
    private static String stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("VoiceGuardRMS", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return in.readInt() + " local " + in.readBoolean() + " sms " + in.readBoolean() + " " + in.readUTF() + " "
                + in.readUTF() + " " + in.readInt() + " vibrate " + in.readBoolean() + " flash " + in.readBoolean()
                + " tone " + in.readBoolean();
    }

    @Test
    public void showSaveAndBack() throws Exception {
        Emulator.start();
        Form form = openSettings();
        // nothing stored yet: the defaults
        assertEquals("150000 false false false false false   0", shown(form));

        enter(form, "2000", true, "+3612345678", 1);
        Emulator.command("Save");
        Emulator.waitFor(List.class);
        String saved = "2000 local true sms true +3612345678 Kitchen 101 vibrate true flash true tone true";
        assertEquals(saved, stored());
        assertEquals("2000 true true true true true +3612345678 Kitchen 1", shown(openSettings()));

        // a sensibility that is not a whole number keeps the previous one; the rest is stored
        enter(form, "12.5", true, "+3699", 1);
        Emulator.command("Save");
        saved = "2000 local true sms true +3699 Kitchen 101 vibrate true flash true tone true";
        Emulator.waitFor(List.class);
        assertEquals(saved, stored());

        // Back stores nothing, and the next visit shows the stored values again
        enter(openSettings(), "999", false, "", 0);
        Emulator.command("Back");
        assertEquals("2000 true true true true true +3699 Kitchen 1", shown(openSettings()));
        assertEquals(saved, stored());
    }
}
