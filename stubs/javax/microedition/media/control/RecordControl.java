/*
 * Stand-in for MMAPI's RecordControl interface (JSR-135), which MicroEmulator lacks: only the
 * members that VoiceGuard calls. The microphone stand-in in javax.microedition.media.Manager
 * implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void commit() throws IOException;
}
