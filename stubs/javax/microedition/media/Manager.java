/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (MMAPI), which has no microphone,
 * no recording and no MP3 playback. It stands first on the class path and serves only the members
 * that VoiceGuard calls:
 * - the microphone: createPlayer("capture://audio") records the sound file that the system
 *   property voiceguard.microphone names (see StandInPlayer);
 * - the speaker: createPlayer(stream, type) and playTone print on standard output what they play.
 */
package javax.microedition.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        String file = System.getProperty("voiceguard.microphone", "");
        if (!locator.equals("capture://audio") || file.length() == 0) {
            throw new MediaException("No microphone for " + locator);
        }
        try {
            return new StandInPlayer(new FileInputStream(file), null);
        } catch (IOException e) {
            throw new MediaException("No microphone: " + e.getMessage());
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new StandInPlayer(stream, type);
    }

    public static void playTone(int note, int duration, int volume) throws MediaException {
        System.out.println("Tone: note " + note + ", " + duration + " ms, volume " + volume);
    }
}
