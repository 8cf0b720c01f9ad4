/*
 * Plays one media source through one of two back ends, chosen at open time. Paths ending in OGG go
 * to a StreamPlayer; anything else goes to a Java Media Framework Player that realizes
 * asynchronously. Most controls test oggMode first and delegate. On the JMF path the listener,
 * open, play and pause keep the realizing, opened and started flags, and position comes either
 * from the player or from the wall clock.
 */
package app.format;

import app.filter.StreamPlayer;
import app.license.FileUtil;
import app.license.WindowUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

public class MediaPlayerWrapper {
    public static final int RESULT_OK = 0;
    public static final int RESULT_EMPTY_URL = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_NO_PLAYER = 3;
    private transient Player player = null;
    private ControllerListener listener = null;
    /**
     * Set before realize() and cleared by the listener on RealizeCompleteEvent; play does nothing
     * while it is set.
     */
    private boolean realizing = false;
    private boolean opened = false;
    private boolean started = false;
    /**
     * Wall-clock time of the latest play and media position of the latest seek; together they give
     * the position when WindowUtil.useClockTime() is on.
     */
    private long startMillis = 0L;
    private long mediaNanos = 0L;
    private boolean oggMode = false;
    private final StreamPlayer oggPlayer = new StreamPlayer();

    public MediaPlayerWrapper() {
        listener = new ControllerListener() {

            public void controllerUpdate(ControllerEvent controllerEvent) {
                if (controllerEvent instanceof RealizeCompleteEvent)
                    realizing = false;
                // On end of media, pause clears started, so getMediaTime drops to zero.
                if (controllerEvent instanceof EndOfMediaEvent) pause();
            }
        };
    }

    public void close() {
        if (player != null) {
            // A local keeps the player because release nulls the field before close and listener
            // removal. In OGG mode release returns at once, and only the last line clears the
            // field.
            Player closing = player;
            release();
            closing.close();
            closing.removeControllerListener(listener);
            player = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        close();
        oggPlayer.dispose();
        super.finalize();
    }

    public synchronized int open(String string) {
        oggMode = FileUtil.hasExtension(string, "OGG");
        if (oggMode) {
            try {
                oggPlayer.open(string);
                return 0;
            } catch (MalformedURLException exception) {
                return 2;
            }
        } else {
            opened = false;
            realizing = false;
            // Closing first means at most one JMF player holds the listener. The empty-string
            // check runs before new URL so it yields 1 rather than 2.
            if (player != null) close();
            if ("".equals(string)) return 1;
            try {
                URL url = new URL(string);
                // Opening the stream once makes an unreachable or malformed address return 2
                // before JMF is asked.
                url.openStream();
            } catch (IOException ioexception) {
                return 2;
            }
            MediaLocator medialocator;
            try {
                medialocator = new MediaLocator(string);
            } catch (Exception exception) {
                return 2;
            }
            Player player2;
            try {
                player2 = Manager.createPlayer(medialocator);
            } catch (IOException exception) {
                return 2;
            } catch (NoPlayerException noplayerexception) {
                return 3;
            }
            player = player2;
            player.addControllerListener(listener);
            realizing = true;
            player.realize();
            // Returns 0 while realization is still running.
            opened = true;
            return 0;
        }
    }

    public void release() {
        if (oggMode) return;
        if (player != null) {
            pause();
            player.deallocate();
            player = null;
        }
        opened = false;
    }

    public void seek(Time time) {
        if (oggMode) oggPlayer.seek(time.getSeconds());
        else {
            if (player != null) player.setMediaTime(time);
            mediaNanos = time.getNanoseconds();
        }
    }

    private Time currentTime() {
        if (oggMode) return new Time(oggPlayer.getPosition());
        if (WindowUtil.useClockTime()) {
            // Elapsed milliseconds since play, in nanoseconds, plus the last seek: a seek to 2 s
            // followed by 500 ms of play gives 2,500,000,000 ns.
            long l = (System.currentTimeMillis() - startMillis) * 1000000L + mediaNanos;
            return new Time(l);
        }
        if (player != null) return player.getMediaTime();
        return null;
    }

    public Time getMediaTime() {
        if (oggMode) return new Time(oggPlayer.getPosition());
        // A JMF player that is not started reports 0, whatever the last seek was.
        if (player != null && started) return currentTime();
        return new Time(0L);
    }

    public void play() {
        if (oggMode) oggPlayer.play();
        else if (player != null && !started && !realizing) {
            startMillis = System.currentTimeMillis();
            player.start();
            started = true;
        }
    }

    public void pause() {
        if (oggMode) oggPlayer.pause();
        else if (player != null && started) {
            started = false;
            player.stop();
        }
    }

    public boolean isPlaying() {
        if (oggMode) return oggPlayer.isPlaying();
        return started;
    }

    public boolean isReady() {
        if (oggMode) return true;
        return opened;
    }

    public boolean isRealizing() {
        if (oggMode) return oggPlayer.isLoading();
        else return realizing;
    }

    public boolean isOggMode() {
        return oggMode;
    }

}
