/*
 * Stand-in for a device's MMAPI player, made by the stand-in Manager.
 * - The microphone (no content type): its RecordControl, between startRecord() and commit(),
 *   writes to the record stream the next bytes of the sound file, 8000 bytes for each second of
 *   recording; past the file's end it records nothing.
 * - The speaker (a content type): start() reads the stream, prints the type and its size, and
 *   tells the listener END_OF_MEDIA.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

class StandInPlayer implements Player, RecordControl {
    private final InputStream in;
    private final String type;
    private OutputStream recordStream;
    private long recordStarted;
    private PlayerListener listener;

    StandInPlayer(InputStream in, String type) {
        this.in = in;
        this.type = type;
    }

    public Control getControl(String name) {
        return type == null && name.equals("RecordControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {getControl("RecordControl")};
    }

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public void startRecord() {
        recordStarted = System.currentTimeMillis();
    }

    public void commit() throws IOException {
        byte[] sample = new byte[(int) (System.currentTimeMillis() - recordStarted) * 8];
        int length = 0;
        int n;
        while (length < sample.length && (n = in.read(sample, length, sample.length - length)) > 0) {
            length += n;
        }
        recordStream.write(sample, 0, length);
    }

    public void start() throws MediaException {
        if (type != null) {
            long size = 0;
            try {
                while (in.read() >= 0) {
                    size++;
                }
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            System.out.println("Playing " + type + ": " + size + " bytes");
            if (listener != null) {
                listener.playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
            }
        }
    }

    public void realize() {
    }

    public void prefetch() {
    }

    public void stop() {
    }

    public void deallocate() {
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return UNREALIZED;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
