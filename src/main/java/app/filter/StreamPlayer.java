package app.filter;

import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays an Ogg Vorbis stream (decoded through the Java sound service) and reports its position in
 * seconds. Without a sound device the position still runs on the clock, so playback that follows
 * the audio keeps its timing.
 */
public class StreamPlayer {
	private URL url;
	/**
	 * Volatile because the worker writes these fields while other threads read them without the
	 * lock.
	 */
	private volatile double position = 0;
	private volatile boolean playing = false;
	private volatile boolean loading = false;
	private Thread worker;

	public synchronized void open(String location) throws MalformedURLException {
		// Stops any running stream before the URL changes.
		pause();
		url = new URL(location);
		position = 0;
	}

	public synchronized void play() {
		// A play while already playing does nothing.
		if (url == null || playing)
			return;
		playing = true;
		// The start position is copied, so a later seek does not reach this worker.
		final double start = position;
		worker = new Thread(new Runnable() {
			public void run() {
				stream(start);
			}
		}, "StreamPlayer");
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized void pause() {
		playing = false;
		if (worker != null) {
			// The worker ends at its next isCurrent check, since it no longer matches worker. The
			// interrupt also cuts a sleep short.
			worker.interrupt();
			worker = null;
		}
	}

	public synchronized void seek(double seconds) {
		boolean wasPlaying = playing;
		pause();
		position = Math.max(0, seconds);
		if (wasPlaying)
			play();
	}

	public double getPosition() {
		return position;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isLoading() {
		return loading;
	}

	public void dispose() {
		pause();
		url = null;
	}

	private synchronized boolean isCurrent() {
		// Comparing the thread stops an old worker even after a new play has set playing again.
		return playing && worker == Thread.currentThread();
	}

	private void stream(double start) {
		loading = true;
		AudioInputStream pcm = null;
		SourceDataLine line = null;
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(url);
			AudioFormat source = in.getFormat();
			AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
					source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
			pcm = AudioSystem.getAudioInputStream(format, in);
			// E.g. 44100 Hz stereo: a frame of 4 bytes gives 176400 bytes/s, so a start of 1.5 s
			// skips 264600 bytes. Skips are rounded down to whole frames so reads stay aligned.
			double bytesPerSecond = format.getFrameSize() * format.getFrameRate();
			long skip = (long) (start * bytesPerSecond);
			skip -= skip % format.getFrameSize();
			while (skip > 0) {
				long n = pcm.skip(skip);
				if (n <= 0)
					break;
				skip -= n;
			}
			try {
				line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
				line.open(format);
				line.start();
			} catch (Exception noDevice) {
				line = null;
			}
			loading = false;
			byte[] buffer = new byte[format.getFrameSize() * 2048];
			long begin = System.currentTimeMillis();
			double played = start;
			int n;
			while (isCurrent() && (n = pcm.read(buffer, 0, buffer.length)) > 0) {
				played += n / bytesPerSecond;
				if (line != null) {
					line.write(buffer, 0, n);
				} else {
					// Waits until the time due since begin rather than sleeping per chunk, so
					// delays do not add up: after 2.5 s of audio it waits until begin + 2500 ms.
					long due = begin + (long) ((played - start) * 1000);
					long wait = due - System.currentTimeMillis();
					if (wait > 0)
						Thread.sleep(wait);
				}
				position = played;
			}
			// After a pause the worker no longer drains, so it does not wait for buffered audio.
			if (line != null && isCurrent())
				line.drain();
		} catch (InterruptedException e) {
			// paused
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loading = false;
			synchronized (this) {
				// Only the current worker resets the state, so a stale worker cannot clear a newer
				// one's.
				if (isCurrent()) {
					playing = false;
					worker = null;
				}
			}
			if (line != null)
				line.close();
			try {
				if (pcm != null)
					pcm.close();
			} catch (Exception e) {
			}
		}
	}
}
