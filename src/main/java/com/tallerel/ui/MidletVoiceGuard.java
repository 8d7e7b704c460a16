/*
 * Builds every screen of a noise-alarm app once, shows a splash screen for three seconds and then
 * routes main-menu choices to a detector form, a settings form, help, about or exit. Settings live
 * in static VGPreferences fields: VGRMSManager loads them at start and saves them after the user
 * saves, and showSettings copies them into the form each time it opens. As the detector's
 * listener, the MIDlet turns callbacks into status text, a raw noise number and a 0–100 gauge
 * scaled against the sensibility. Flash and vibrate alerts run on their own threads so the caller
 * does not wait for them.
 */
package com.tallerel.ui;

import com.tallerel.data.VGLocalizationSupport;
import com.tallerel.data.VGPreferences;
import com.tallerel.data.VGRMSManager;
import com.tallerel.voice.VGNoiseDetector;
import com.tallerel.voice.VGNoiseDetectorListener;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * <p>This is the main MIDlet of the application.</p>
 *
 */
public class MidletVoiceGuard extends MIDlet implements CommandListener, VGNoiseDetectorListener {
    /**
     * Shown first by initialize and replaced by the main menu when the splash timer fires.
     */
    private VGSplashScreen vgSplashScreen;
    /**
     * The position of each entry is the case number that commandAction switches on, so the append
     * order in initialize must match cases 0 to 4.
     */
    private List listMainMenu;
    private Command commandSelect;
    private Command commandExit;
    private Command commandHelp;
    private Form formDetector;
    /**
     * Only one of Start and Stop sits on formDetector at a time: noiseDetectorStarted swaps Start
     * for Stop, and the Stop and Back commands swap it back.
     */
    private Command commandStartDetecting;
    private Command commandStopDetecting;
    private Command commandBack;
    private StringItem stringItemStatus;
    private StringItem stringItemDetectorStatus;
    /**
     * Non-interactive, range 0 to 100; it holds the latest difference as a percentage of
     * VGPreferences.SENSIBILITY.
     */
    private Gauge gaugeDetectorStatus;
    private Form formSettings;
    private Command commandBackFromSettings;
    private Command commandSaveSettings;
    private TextField textFieldSensibility;
    /**
     * Each enable group holds a single MULTIPLE element, so index 0 works as one checkbox.
     */
    private ChoiceGroup choiceEnableLocalAlert;
    private ChoiceGroup choiceEnableSMSAlert;
    private ChoiceGroup choiceEnableVibrateAlert;
    private ChoiceGroup choiceEnableFlashAlert;
    private ChoiceGroup choiceEnableToneAlert;
    private TextField textFieldAlertPhoneNumber;
    private TextField textFieldAlertText;
    
    /**
     * EXCLUSIVE with index 0 for English and index 1 for Hungarian; initFormSettingsLanguage and
     * the save branch both rely on this mapping.
     */
    private ChoiceGroup choiceGroupLanguage;
    
    private Form formHelp;
    private Command commandBackFromFormHelp;
    private Form formAbout;
    private Command commandBackFromFormAbout;
    
    private VGFlashAlertCanvas canvasFlashAlert;
    
    /**
     * Non-null only after initialize has run, so startApp uses it to tell a first start from a
     * resume.
     */
    private VGNoiseDetector vgNoiseDetector;
    
    /** Creates a new instance of MidletVoiceGuard */
    public MidletVoiceGuard() {
    }
    
    private void initialize() {
        // Settings are loaded before any screen is built, so initFormSettingsLanguage later reads
        // the stored language code rather than the default.
        VGRMSManager.loadSettings();
        
        vgNoiseDetector = new VGNoiseDetector(this);
        
        listMainMenu = new List(VGLocalizationSupport.getMessage("lblAppName"), Choice.IMPLICIT);
        // Any failed image load drops to the catch block, which rebuilds the menu with text only.
        try {
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdStart"), Image.createImage("/com/tallerel/resources/start.png"));
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdSettings"), Image.createImage("/com/tallerel/resources/settings.png"));
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdHelp"), Image.createImage("/com/tallerel/resources/help.png"));
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdAbout"), Image.createImage("/com/tallerel/resources/about.png"));
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdExit"), Image.createImage("/com/tallerel/resources/exit.png"));
        }
        catch (Exception e) {
            // Earlier appends may already have succeeded; if help.png fails, Start and Settings
            // are already in the list, and without deleteAll the menu would end with seven entries
            // and shifted indexes.
            listMainMenu.deleteAll();
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdStart"), null);
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdSettings"), null);
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdHelp"), null);
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdAbout"), null);
            listMainMenu.append(VGLocalizationSupport.getMessage("cmdExit"), null);
        }
        commandExit = new Command(VGLocalizationSupport.getMessage("cmdExit"), Command.EXIT, 0);
        listMainMenu.addCommand(commandExit);
        commandHelp = new Command(VGLocalizationSupport.getMessage("cmdHelp"), Command.HELP, 1);
        listMainMenu.addCommand(commandHelp);
        commandSelect = new Command(VGLocalizationSupport.getMessage("cmdSelect"), Command.OK, 2);
        // With a select command set, choosing an entry sends commandSelect to commandAction, which
        // then reads the selected index.
        listMainMenu.setSelectCommand(commandSelect);
        listMainMenu.setCommandListener(this);
        
        formDetector = new Form(VGLocalizationSupport.getMessage("lblAppName"));
        commandBack = new Command(VGLocalizationSupport.getMessage("cmdBack"), Command.BACK, 0);
        formDetector.addCommand(commandBack);
        commandStartDetecting = new Command(VGLocalizationSupport.getMessage("cmdStart"), Command.OK, 1);
        formDetector.addCommand(commandStartDetecting);
        // Created but not added here; noiseDetectorStarted adds it once detection is running.
        commandStopDetecting = new Command(VGLocalizationSupport.getMessage("cmdStop"), Command.OK, 2);
        formDetector.setCommandListener(this);
        stringItemStatus = new StringItem(VGLocalizationSupport.getMessage("lblStatus"), VGLocalizationSupport.getMessage("txtVoiceGuardDisabled"));
        formDetector.append(stringItemStatus);
        stringItemDetectorStatus = new StringItem(VGLocalizationSupport.getMessage("lblNoiseLevel"), "-");
        formDetector.append(stringItemDetectorStatus);
        gaugeDetectorStatus = new Gauge("", false, 100, 0);
        formDetector.append(gaugeDetectorStatus);
        
        formSettings = new Form(VGLocalizationSupport.getMessage("lblSettings"));
        commandBackFromSettings = new Command(VGLocalizationSupport.getMessage("cmdBack"), Command.BACK, 0);
        commandSaveSettings = new Command(VGLocalizationSupport.getMessage("cmdSave"), Command.OK, 1);
        formSettings.addCommand(commandBackFromSettings);
        formSettings.addCommand(commandSaveSettings);
        formSettings.setCommandListener(this);
        
        // The default text is 50000 with at most seven characters; showSettings overwrites it with
        // the stored value before the form is shown.
        textFieldSensibility = new TextField(VGLocalizationSupport.getMessage("lblSensibility"), "50000", 7, TextField.DECIMAL);
        formSettings.append(textFieldSensibility);
        choiceEnableLocalAlert = new ChoiceGroup("", Choice.MULTIPLE);
        choiceEnableLocalAlert.append(VGLocalizationSupport.getMessage("txtEnableSoundAlert"), null);
        formSettings.append(choiceEnableLocalAlert);
        
        choiceEnableToneAlert = new ChoiceGroup("", Choice.MULTIPLE);
        choiceEnableToneAlert.append(VGLocalizationSupport.getMessage("txtEnableToneAlarm"), null);
        formSettings.append(choiceEnableToneAlert);
        
        choiceEnableVibrateAlert = new ChoiceGroup("", Choice.MULTIPLE);
        choiceEnableVibrateAlert.append(VGLocalizationSupport.getMessage("txtEnableVibrateAlarm"), null);
        formSettings.append(choiceEnableVibrateAlert);
        
        choiceEnableFlashAlert = new ChoiceGroup("", Choice.MULTIPLE);
        choiceEnableFlashAlert.append(VGLocalizationSupport.getMessage("txtEnableFlashAlarm"), null);
        formSettings.append(choiceEnableFlashAlert);
      
        choiceEnableSMSAlert = new ChoiceGroup("", Choice.MULTIPLE);
        choiceEnableSMSAlert.append(VGLocalizationSupport.getMessage("txtSendSMSAlarm"), null);
        formSettings.append(choiceEnableSMSAlert);
        // These defaults are likewise replaced by the stored phone number and SMS text in
        // showSettings.
        textFieldAlertPhoneNumber = new TextField(VGLocalizationSupport.getMessage("txtPhoneNumber"), "+", 30, TextField.ANY);
        formSettings.append(textFieldAlertPhoneNumber);
        textFieldAlertText = new TextField(VGLocalizationSupport.getMessage("lblSMSText"), "", 60, TextField.ANY);
        formSettings.append(textFieldAlertText);
        
        choiceGroupLanguage = new ChoiceGroup(VGLocalizationSupport.getMessage("lblLanguage"), Choice.EXCLUSIVE);
        choiceGroupLanguage.append(VGLocalizationSupport.getMessage("lblEnglish"), null);
        choiceGroupLanguage.append(VGLocalizationSupport.getMessage("lblHungarian"), null);
        formSettings.append(choiceGroupLanguage);
        // Pre-selects the language that matches the loaded preference.
        initFormSettingsLanguage();
        
        formHelp = new Form(VGLocalizationSupport.getMessage("lblHelp"));
        formHelp.append(VGLocalizationSupport.getMessage("txtHelp"));
        commandBackFromFormHelp = new Command(VGLocalizationSupport.getMessage("cmdBack"), Command.BACK, 0);
        formHelp.addCommand(commandBackFromFormHelp);
        formHelp.setCommandListener(this);
        
        formAbout = new Form(VGLocalizationSupport.getMessage("lblAbout"));
        formAbout.append(VGLocalizationSupport.getMessage("txtAbout"));
        commandBackFromFormAbout = new Command(VGLocalizationSupport.getMessage("cmdBack"), Command.BACK, 0);
        formAbout.addCommand(commandBackFromFormAbout);
        formAbout.setCommandListener(this);
        
        canvasFlashAlert = new VGFlashAlertCanvas(this);
        
        vgSplashScreen = new VGSplashScreen(this);
        // The splash screen is current right away; the timer below switches to the main menu from
        // the timer's thread.
        Display.getDisplay(this).setCurrent(vgSplashScreen);
        
        // timerSplash is assigned before schedule, so the task can always reach it when it cancels
        // the timer.
        timerSplash = new Timer();
        timerSplash.schedule(new SplashTimerTask(this), 3000);
        
    }
    
    private void initFormSettingsLanguage() {
        // Any language code other than English or Hungarian falls back to index 0, English.
        switch (VGPreferences.LanguageCode) {
            case VGPreferences.ELanguageEn:
                choiceGroupLanguage.setSelectedIndex(0, true);
                break;
            case VGPreferences.ELanguageHU:
                choiceGroupLanguage.setSelectedIndex(1, true);
                break;
            default:
                choiceGroupLanguage.setSelectedIndex(0, true);
        }
    }
    
    /**
     * Dispatches first on the screen that raised the event and then on the command, comparing
     * against the Command objects created in initialize.
     */
    public void commandAction(Command c, Displayable d) {
        if (d.equals(listMainMenu)) {
            if (c.equals(commandSelect)) {
                switch (listMainMenu.getSelectedIndex()) {
                    case 0:
                        // The detector form is made current before detection starts, so the
                        // started or failed callbacks update a form the user can see.
                        Display.getDisplay(this).setCurrent(formDetector);
                        vgNoiseDetector.startNoiseDetector();
                        break;
                    case 1:
                        showSettings();
                        break;
                    case 2:
                        Display.getDisplay(this).setCurrent(formHelp);
                        break;
                    case 3:
                        Display.getDisplay(this).setCurrent(formAbout);
                        break;
                    case 4:
                        // destroyApp is empty, so exiting only tells the platform the MIDlet is
                        // finished.
                        destroyApp(true);
                        notifyDestroyed();
                        break;
                    default:
                        break;
                }
            }
            else if (c.equals(commandHelp)) {
                Display.getDisplay(this).setCurrent(formHelp);
            }
            else if (c.equals(commandExit)) {
                destroyApp(true);
                notifyDestroyed();
            }
        }
        else if (d.equals(formDetector)) {
            if (c.equals(commandStartDetecting)) {
                vgNoiseDetector.startNoiseDetector();
            }
            else if (c.equals(commandStopDetecting)) {
                // The command swap is done here directly, not in noiseDetectorStopped, so the form
                // offers Start again as soon as the user stops.
                vgNoiseDetector.stopNoiseDetector();
                formDetector.removeCommand(commandStopDetecting);
                formDetector.addCommand(commandStartDetecting);
            }
            else if (c.equals(commandBack)) {
                // Leaving through Back also stops the detector and restores Start, so the next
                // visit begins in the stopped state.
                vgNoiseDetector.stopNoiseDetector();
                formDetector.removeCommand(commandStopDetecting);
                formDetector.addCommand(commandStartDetecting);
                showMainMenu();
            }
        }
        else if (d.equals(formSettings)) {
            if (c.equals(commandBackFromSettings)) {
                showMainMenu();
            }
            else if (c.equals(commandSaveSettings)) {
                try {
                    // A parse failure, for example an empty field or "1.5", which the DECIMAL
                    // field allows, keeps the previous SENSIBILITY and the rest of the save still
                    // runs.
                    VGPreferences.SENSIBILITY = Integer.parseInt(textFieldSensibility.getString());
                }
                catch (NumberFormatException e) {
                    // we do nothing
                }
                
                // Index 0 is the only element of each single-checkbox group.
                VGPreferences.ENABLED_LOCALALERT = choiceEnableLocalAlert.isSelected(0);
                VGPreferences.ENABLED_SMSALERT = choiceEnableSMSAlert.isSelected(0);
                VGPreferences.ENABLED_VIBRATEALERT = choiceEnableVibrateAlert.isSelected(0);
                VGPreferences.ENABLED_FLASHALERT = choiceEnableFlashAlert.isSelected(0);
                VGPreferences.ENABLED_TONEALERT = choiceEnableToneAlert.isSelected(0);
                
                VGPreferences.ALERTPHONENUMBER = textFieldAlertPhoneNumber.getString();
                VGPreferences.SMSALERTTEXT = textFieldAlertText.getString();
                
                // Only indexes 0 and 1 exist, so no other case is needed.
                switch(choiceGroupLanguage.getSelectedIndex()) {
                    case 0:
                        if (VGPreferences.LanguageCode != VGPreferences.ELanguageEn) {
                            VGPreferences.LanguageCode = VGPreferences.ELanguageEn;
                        }
                        break;
                    case 1:
                        if (VGPreferences.LanguageCode != VGPreferences.ELanguageHU) {
                            VGPreferences.LanguageCode = VGPreferences.ELanguageHU;
                        }
                        break;
                }
                
                // Runs after every field has been copied into VGPreferences, so the saved record
                // holds the new values together.
                VGRMSManager.saveSettings();
                
                // Returns to the menu whether or not the sensibility text could be parsed.
                showMainMenu();
            }
        }
        
        else if (d.equals(formHelp)) {
            if (c.equals(commandBackFromFormHelp)) {
                showMainMenu();
            }
        }
        
        else if (d.equals(formAbout)) {
            if (c.equals(commandBackFromFormAbout)) {
                showMainMenu();
            }
        }
        
    }
    
    public void showMainMenu() {
        Display.getDisplay(this).setCurrent(listMainMenu);
    }
    
    public void showDetectorScreen() {
        Display.getDisplay(this).setCurrent(formDetector);
    }

    /**
     * Reloads every field from VGPreferences on each opening, so edits left by Back without saving
     * do not show up the next time.
     */
    private void showSettings() {
       // initialize values
        textFieldSensibility.setString("" + VGPreferences.SENSIBILITY);
        
        choiceEnableLocalAlert.setSelectedIndex(0, VGPreferences.ENABLED_LOCALALERT);
        choiceEnableSMSAlert.setSelectedIndex(0, VGPreferences.ENABLED_SMSALERT);
        choiceEnableVibrateAlert.setSelectedIndex(0, VGPreferences.ENABLED_VIBRATEALERT);
        choiceEnableFlashAlert.setSelectedIndex(0, VGPreferences.ENABLED_FLASHALERT);
        choiceEnableToneAlert.setSelectedIndex(0, VGPreferences.ENABLED_TONEALERT);
        
        textFieldAlertPhoneNumber.setString(VGPreferences.ALERTPHONENUMBER);
        textFieldAlertText.setString(VGPreferences.SMSALERTTEXT);
        initFormSettingsLanguage();
                
        Display.getDisplay(this).setCurrent(formSettings);
    }
    
    /**
     * Detector callback for a successful start: resets the number to 0 and the gauge to empty,
     * then swaps Start for Stop.
     */
    public void noiseDetectorStarted() {
        stringItemStatus.setText(VGLocalizationSupport.getMessage("txtVoiceGuardEnabled"));
        stringItemDetectorStatus.setText("0");
        gaugeDetectorStatus.setValue(0);
        
        formDetector.removeCommand(commandStartDetecting);
        formDetector.addCommand(commandStopDetecting);
    }
    
    /**
     * Shows the detector's failure message in place of the status text; the Start command stays on
     * the form.
     */
    public void noiseDetectorStartFailed(String aMessage) {
        stringItemStatus.setText(aMessage);
    }
    
    /**
     * Resets the display to its disabled state; the commands are swapped by the Stop and Back
     * handlers, not here.
     */
    public void noiseDetectorStopped() {
        stringItemStatus.setText(VGLocalizationSupport.getMessage("txtVoiceGuardDisabled"));
        stringItemDetectorStatus.setText("-");
        gaugeDetectorStatus.setValue(0);
    }
    
    /**
     * Gauge scaling example: with SENSIBILITY 50000, a difference of 12500 gives ratio 0.25 and a
     * value of 25; a difference of 50000 gives 100, and 60000 takes the first branch and also
     * gives 100.
     */
    public void noiseDetectorDifferenceChanged(final int aDifferenceValue) {
        stringItemDetectorStatus.setText("" + aDifferenceValue);
       
        if (aDifferenceValue > VGPreferences.SENSIBILITY) {
          
            gaugeDetectorStatus.setValue(100);
         
        }
        else {
                // A sensibility of 0 with a difference of 0 or less leaves the gauge unchanged,
                // which avoids dividing by zero.
                if (VGPreferences.SENSIBILITY != 0) {
                    double ratio = ((double)aDifferenceValue)/VGPreferences.SENSIBILITY;
                  
                    gaugeDetectorStatus.setValue((int)(ratio*100));
                   
                }
        }
    }
    
    public void noiseDetectorError(String aMessage) {
        stringItemStatus.setText(aMessage);
    }
    
    /**
     * Shows the flash canvas, then on a separate thread flashes the backlight, waits five seconds
     * and returns to the detector form, so the caller is not held for the five-second sleep.
     */
    public void alertFlash() {
        Display.getDisplay(this).setCurrent(canvasFlashAlert);
        new Thread() {
            
            public void run() {
                try {
                  
                    Display.getDisplay(MidletVoiceGuard.this).flashBacklight(5000);   // 5 sec.
                    // The sleep matches the 5000 ms flash duration, so the detector form comes
                    // back only after that period has passed.
                    sleep(5000);
                    Display.getDisplay(MidletVoiceGuard.this).flashBacklight(100);
                  
                    showDetectorScreen();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }.start();
                
        
    }
    
    public void alertVibrate() {
        // Vibrates for 3000 ms from a new thread; any exception is printed and does not reach the
        // caller.
        new Thread() {
            public void run() {
                try {
                 
                    Display.getDisplay(MidletVoiceGuard.this).vibrate(3000);  // 3 sec.
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    public void startApp() {
        // initialize runs only on the first startApp call. A resume after pauseApp keeps the
        // settings, the screens and the running detector.
        if (vgNoiseDetector == null) {
            initialize();
        }
    }
    
    /**
     * Nothing is released on pause, so a later startApp finds the screens and detector as they
     * were.
     */
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    
    /**
     * Read by SplashTimerTask so that it can cancel the timer that ran it.
     */
    private Timer timerSplash = null;
    /**
     * Static nested task holding an explicit reference to the MIDlet; it is scheduled once, 3000
     * ms after initialize shows the splash screen.
     */
    private static class SplashTimerTask extends TimerTask {
        private final MidletVoiceGuard guard;
        
        private SplashTimerTask(final MidletVoiceGuard aGuard) {
            guard = aGuard;
        }
        
        /**
         * Shows the main menu, then cancels the timer so it runs no further tasks once the splash
         * has been replaced.
         */
        public void run() {
            guard.showMainMenu();
            guard.timerSplash.cancel();
        }
    }
    
}
