/*
 * Records microphone audio in half-second samples on a background thread, compares each sample
 * byte by byte with a baseline sample, and fires the configured alerts when the difference exceeds
 * the sensitivity preference. startNoiseDetector opens a capture player, sets the volatile running
 * flag and starts the thread; stopNoiseDetector clears the flag, waits for the thread to finish
 * its pass, then closes the player. The thread and the outer object share the recording control,
 * the baseline sample and the last difference value. Progress, failures and vibrate or flash
 * requests all go back through the listener.
 */
package com.tallerel.voice;

import com.tallerel.data.VGLocalizationSupport;
import com.tallerel.data.VGPreferences;
import com.tallerel.message.VGMessageSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

public class VGNoiseDetector {

    /**
     * Each enabled channel fires on its own; tone and sound playback run on new threads so the
     * detecting thread that calls this is not held up while they play.
     */
    public void alert() {
        if (VGPreferences.ENABLED_VIBRATEALERT) {
            vgNoiseDetectorListener.alertVibrate();
        }
        if (VGPreferences.ENABLED_FLASHALERT) {
            vgNoiseDetectorListener.alertFlash();
        }
        if (VGPreferences.ENABLED_TONEALERT) {
            new Thread() {

                public void run() {
                    playToneAlert();
                }
            }.start();
        }
        // The SMS goes out only when a non-empty phone number is set; its text holds the current
        // time, the threshold, the last difference and the user's own alert text.
        if (VGPreferences.ENABLED_SMSALERT && VGPreferences.ALERTPHONENUMBER != null && !VGPreferences.ALERTPHONENUMBER.equals("")) {
            StringBuffer sb = new StringBuffer(VGLocalizationSupport.getMessage("txtSMS"));
            sb.append(" (");
            sb.append(new Date(System.currentTimeMillis()).toString()).append(", ");
            sb.append(VGLocalizationSupport.getMessage("txtThreshold")).append(" ");
            sb.append(VGPreferences.SENSIBILITY).append(", ");
            sb.append(VGLocalizationSupport.getMessage("txtLevel")).append(" ");
            sb.append(differenceValue);
            sb.append(") ");
            sb.append(VGPreferences.SMSALERTTEXT);
            VGMessageSender.sendAlarmMessage(sb.toString(), VGPreferences.ALERTPHONENUMBER);
        }
        if (VGPreferences.ENABLED_LOCALALERT) {
            new Thread() {

                public void run() {
                    playSoundAlert();
                }
            }.start();
        }
    }

    public void playSoundAlert() {
        final InputStream is = getClass().getResourceAsStream("/com/tallerel/resources/alert.mp3");
        if (is != null) {
            try {
                Player p = Manager.createPlayer(is, "audio/mp3");
                // The player and its stream are released once the sound has played.
                p.addPlayerListener(new PlayerListener() {

                    public void playerUpdate(Player player, String event, Object eventData) {
                        if (event.equals(END_OF_MEDIA)) {
                            player.close();
                            try {
                                is.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                });
                p.prefetch();
                p.realize();
                p.start();
            } catch (Throwable t) {
                // Any failure while creating or starting the player is reported to the listener
                // instead of being thrown to the caller.
                vgNoiseDetectorListener.noiseDetectorError("Noise detector error: " + t.getMessage());
            }
        } else {
            // A missing alert resource is reported the same way, and nothing is played.
            vgNoiseDetectorListener.noiseDetectorError("Resource not found");
        }
    }

    public void playToneAlert() {
        try {
            // Plays note 60 for 1500 ms at volume 100; a MediaException is dropped, so the tone
            // alert simply stays silent.
            Manager.playTone(60, 1500, 100);
        } catch (MediaException ex) {
        }
    }
    /** Objects for the recording. */
    private Player player;
    private RecordControl recordControl;
    /** Flags for recording status. */
    private volatile boolean noiseDetecting = false;
    /** Noise detector thread */
    private NoiseDetecting noiseDetectorThread = null;
    /** Listener */
    private VGNoiseDetectorListener vgNoiseDetectorListener;
    /**
     * Receives the recording of the current pass; a new stream replaces it on every loop pass.
     */
    private ByteArrayOutputStream recordDataStream;
    /**
     * Baseline for comparison; null means the next recording becomes the baseline instead of being
     * compared.
     */
    private byte[] previousRecord = null;
    /**
     * True until the first baseline after a start is taken, which adds a one-time 3-second pause.
     */
    private boolean firstNoise = true;
    /**
     * Latest comparison result, passed to the listener and written into the SMS text.
     */
    private int differenceValue;

    public VGNoiseDetector(VGNoiseDetectorListener aVGNoiseDetectorListener) {
        vgNoiseDetectorListener = aVGNoiseDetectorListener;
    }

    /**
     * Sums the differences of byte magnitudes over the shorter length, ignoring extra bytes in the
     * longer array; for new {3, -5} and previous {1, 4, 7} the result is |3-1| + |5-4| = 3.
     */
    private int compareNoises(byte aNewNoise[], byte aPreviousNoise[]) {
        int difference = 0;
        for (int i = 0; i < aNewNoise.length && i < aPreviousNoise.length; i++) {
            difference += Math.abs(Math.abs(aNewNoise[i]) - Math.abs(aPreviousNoise[i]));
        }
        return difference;
    }

    public void startNoiseDetector() {
        try {
            // The player must be realized before getControl; without a RecordControl the thrown
            // exception takes the failure path, which closes the player.
            player = Manager.createPlayer("capture://audio");
            player.realize();
            recordControl = (RecordControl) player.getControl("RecordControl");
            if (recordControl == null) {
                throw new MediaException("No RecordControl");
            }
            player.start();
            // The flag must be true before the thread starts, or its loop would end at once; the
            // baseline is cleared so a restart does not compare against an old session.
            noiseDetecting = true;
            firstNoise = true;
            previousRecord = null;
            noiseDetectorThread = new NoiseDetecting(this);
            noiseDetectorThread.start();
            vgNoiseDetectorListener.noiseDetectorStarted();
        } catch (Exception ex) {
            if (player != null) {
                player.close();
                player = null;
            }
            vgNoiseDetectorListener.noiseDetectorStartFailed("Failed to start noise detecting!");
        }
    }

    public void stopNoiseDetector() {
        // Does nothing when not running, so a second call is harmless; the join waits for the
        // current pass (up to 500 ms of recording plus any 3 or 5 second pause) so the player is
        // not closed while the thread still uses it.
        if (noiseDetecting) {
            noiseDetecting = false;
            try {
                noiseDetectorThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            recordControl = null;
            player.close();
            player = null;
            vgNoiseDetectorListener.noiseDetectorStopped();
        }
    }

    public boolean isNoiseDetecting() {
        return noiseDetecting;
    }

    /**
     * Loops while the owner's flag stays set, recording, comparing and alerting on each pass.
     */
    private static class NoiseDetecting extends Thread {

        private final VGNoiseDetector owner;

        private NoiseDetecting(VGNoiseDetector owner) {
            this.owner = owner;
            alertRaised = false;
        }
        // This thread is used to set up recording stream and start recording

        boolean alertRaised;

        public void run() {

            while (owner.noiseDetecting) {
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    owner.recordDataStream = byteArrayOutputStream;
                    // A fresh stream on each pass means each commit holds only this pass's audio.
                    owner.recordControl.setRecordStream(byteArrayOutputStream);

                    owner.recordControl.startRecord();

                    try {
                        sleep(500);
                    } // as soon as we finish recording commit the stream
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Ends the recording and flushes the captured data into the stream.
                        owner.recordControl.commit();
                        if (alertRaised) {
                            alertRaised = false;
                            continue;
                        }
                        
                        if (owner.previousRecord == null) {
                            owner.previousRecord = byteArrayOutputStream.toByteArray();
                            
                            if(owner.firstNoise){
                                owner.firstNoise = false;
                                try {
                                    sleep(3000);
                                } // initial delay after the first sample
                                catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // With SENSIBILITY 1000, a difference of 1500 triggers alerts and 800
                            // does not.
                            owner.differenceValue = owner.compareNoises(byteArrayOutputStream.toByteArray(), owner.previousRecord);
                            owner.vgNoiseDetectorListener.noiseDetectorDifferenceChanged(owner.differenceValue);
                            if (owner.differenceValue>VGPreferences.SENSIBILITY) {
                                owner.alert();
                                alertRaised=true;
                                // After the 5-second gap and the discarded pass, the next
                                // recording becomes a new baseline.
                                owner.previousRecord = null;
                                
                                try {
                                    sleep(5000);
                                } // time gap between alerts
                                catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // A quiet recording replaces the baseline, so each sample is
                                // compared only with the one just before it.
                                owner.previousRecord = byteArrayOutputStream.toByteArray();
                            }
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                } catch(Throwable t){
                    // Any throwable ends only this pass; the loop tries again while detection is
                    // still on.
                    System.gc();
                }
            }
        }
    }
}
