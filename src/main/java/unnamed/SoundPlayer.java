/*
 * Keeps at most one looping MIDI Player. play closes any current one and opens /res/s<n>.mid for
 * the track's table entry. style restarts playback only on a track change or when no player
 * exists, and otherwise resumes. The muted flag blocks starting and resuming until it is cleared.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// plays the music tracks named by the sound table; a track without a sound file is silence
public class SoundPlayer {
    private int[] tracks;
    private Player player;
    private int track = -1;
    private boolean muted;

    public void af(int table) {
        // Loaded once on the first play; later table arguments are ignored because tracks is no
        // longer null.
        tracks = new int[g.g(table)];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = g.b(table, i);
        }
    }

    void play(int nextTrack, int table, boolean musicOn) {
        if (tracks == null) {
            af(table);
        }
        stop();
        track = nextTrack;
        // Track 0 or an out-of-range track records the number but plays nothing.
        if (musicOn && !muted && track > 0 && track < tracks.length) {
            InputStream in = g.class.getResourceAsStream("/res/s" + tracks[track] + ".mid");
            if (in != null) {
                try {
                    player = Manager.createPlayer(in, "audio/midi");
                    // A loop count of -1 repeats without end.
                    player.setLoopCount(-1);
                    player.start();
                } catch (Exception ex) {
                    // Any failure to create or start leaves silence, and the next style call tries
                    // again.
                    player = null;
                }
            }
        }
    }

    void style(int style, boolean musicOn) {
        if (style != track || player == null) {
            play(style, 204, musicOn);
        } else {
            resume();
        }
    }

    void mute(boolean hidden) {
        muted = hidden;
        if (hidden) {
            pause();
        } else {
            resume();
        }
    }

    private void resume() {
        try {
            if (player != null && !muted) {
                player.start();
            }
        } catch (Exception ex) {}
    }

    public void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception ex) {}
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
        // Resetting track to -1 makes the next style call open a new player.
        track = -1;
    }
}
