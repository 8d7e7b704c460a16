/*
 * Callbacks the noise detector uses to report start, stop, failures, each difference value, and
 * vibrate or flash alerts.
 */
package com.tallerel.voice;

public interface VGNoiseDetectorListener {

    void noiseDetectorStarted();

    void noiseDetectorStartFailed(String message);

    void noiseDetectorStopped();

    void noiseDetectorDifferenceChanged(int differenceValue);

    void noiseDetectorError(String message);

    void alertVibrate();

    void alertFlash();
}
