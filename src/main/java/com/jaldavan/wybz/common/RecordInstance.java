/*
 * Singleton that records the microphone while an accompaniment plays. toStart starts the
 * MediaPlayer and a background thread that appends 16-bit mono PCM to the tag's raw file and draws
 * each read's peak on the SurfaceView. toPause, toStop and the music's completion all go through
 * end, which stops the thread and writes the raw PCM so far, behind a 44-byte WAV header, to the
 * temp record path. setData must come before each new take; after a releasing end, musicPath is
 * null and toStart only reports onOver. The listener must be set first, as its callbacks have no
 * null check.
 */
package com.jaldavan.wybz.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jaldavan.wybz.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音：伴奏播放的同时用AudioRecord录下人声（PCM追加到tag的原始文件夹），暂停、结束时写成临时WAV文件
 * FileUtils.getTempRecordPath()，录音时在SurfaceView上画波形。
 */
public class RecordInstance implements MediaPlayer.OnCompletionListener, Runnable {
	/**
	 * Sample rate in Hz, shared by the AudioRecord and the WAV header.
	 */
	private static final int RATE = 44100;
	private static RecordInstance instance;
	private SurfaceView surfaceView;
	private IMediaPlayerListener iMediaPlayerListener;
	private MediaPlayer mediaPlayer;
	private String musicPath, tag;
	/**
	 * Volatile because end writes it while the recording thread reads it on every pass, so the
	 * loop sees the stop.
	 */
	private volatile boolean isStart;
	private Thread recordThread;
	/**
	 * Guarded by the synchronized draw; grows by one entry per read and is emptied only by
	 * cleanDraw.
	 */
	private final List<Integer> peaks = new ArrayList<Integer>();
	private final Paint paint = new Paint();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized RecordInstance getInstance() {
		if (instance == null) {
			instance = new RecordInstance();
		}
		return instance;
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		surfaceView.setZOrderOnTop(true);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		paint.setColor(Color.WHITE);
	}

	public void setIMediaPlayerListener(IMediaPlayerListener iMediaPlayerListener) {
		this.iMediaPlayerListener = iMediaPlayerListener;
	}

	/** 新的一次录制：musicPath为伴奏，tag为原始录音文件夹名 */
	public void setData(String musicPath, String tag) {
		this.musicPath = musicPath;
		this.tag = tag;
		// The recording thread appends, so deleting the raw file makes the new take start empty.
		getRawFile().delete();
	}

	public boolean isStart() {
		return isStart;
	}

	/** 开始或继续录制；本次录制已结束时只回调onOver */
	public void toStart() {
		if (isStart) {
			return;
		}
		if (musicPath == null) {
			iMediaPlayerListener.onOver();
			return;
		}
		try {
			// A paused take keeps its prepared player, so resuming continues the music where it
			// stopped while the thread appends to the same raw file.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(musicPath);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.prepare();
			}
			mediaPlayer.start();
		} catch (Exception e) {
			// Releases any half-built player and clears musicPath before reporting the error.
			end(true);
			iMediaPlayerListener.onError();
			return;
		}
		// The flag is set before the thread starts so its loop does not exit at once.
		isStart = true;
		recordThread = new Thread(this);
		recordThread.start();
		iMediaPlayerListener.onStart();
	}

	public void toPause() {
		if (isStart) {
			end(false);
			iMediaPlayerListener.onPause();
		}
	}

	public void toStop() {
		if (mediaPlayer != null) {
			end(true);
			iMediaPlayerListener.onStop();
		}
	}

	/** 伴奏播完，本次录制结束 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		end(true);
		iMediaPlayerListener.onOver();
	}

	/** 停止录音线程，写出临时WAV；release时释放伴奏，之后需重新setData */
	private void end(boolean release) {
		// Clearing the flag lets the loop finish its current read; the join then waits until the
		// raw file is closed before it is read below.
		isStart = false;
		try {
			if (recordThread != null) {
				recordThread.join();
			}
		} catch (InterruptedException e) {
		}
		recordThread = null;
		if (mediaPlayer != null) {
			if (release) {
				mediaPlayer.release();
				mediaPlayer = null;
				musicPath = null;
			} else {
				// A pause keeps the player and musicPath for toStart to resume.
				mediaPlayer.pause();
			}
		}
		// Every end, a pause included, rewrites the WAV from the whole raw file, so the temp file
		// covers everything recorded so far.
		File raw = getRawFile();
		if (raw.exists()) {
			int len = (int) raw.length();
			ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			// RIFF size is 36 plus the data bytes; the byte rate is 44100 * 2 = 88200 and block
			// align is 2 for one 16-bit channel. One second of PCM, 88200 bytes, gives RIFF size
			// 88236.
			head.put("RIFF".getBytes()).putInt(36 + len).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
					.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(len);
			try {
				FileUtils.saveFile(FileUtils.getTempRecordPath(), new SequenceInputStream(
						new ByteArrayInputStream(head.array()), new FileInputStream(raw)));
			} catch (IOException e) {
			}
		}
	}

	/** 录音线程 */
	@Override
	public void run() {
		AudioRecord audioRecord = null;
		try {
			int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			// The minimum buffer size is in bytes, so at 2 bytes per sample it holds size / 2
			// shorts, and the byte buffer of size bytes fits one full read.
			short[] buf = new short[size / 2];
			ByteBuffer bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
			// Opened for appending, so a resumed take adds to the same raw file.
			FileOutputStream out = new FileOutputStream(getRawFile(), true);
			audioRecord.startRecording();
			try {
				while (isStart) {
					int n = audioRecord.read(buf, 0, buf.length);
					// A negative count is an AudioRecord error code; throwing it leads into the
					// error path below.
					if (n < 0) {
						throw new IOException("AudioRecord.read " + n);
					}
					bytes.clear();
					bytes.asShortBuffer().put(buf, 0, n);
					// n samples make 2n little-endian bytes, the byte order WAV expects.
					out.write(bytes.array(), 0, n * 2);
					int max = 0;
					for (int i = 0; i < n; i++) {
						max = Math.max(max, Math.abs(buf[i]));
					}
					draw(max);
				}
			} finally {
				out.close();
				audioRecord.stop();
			}
		} catch (final Exception e) {
			// The error is handled on the main thread; the player check skips it when an end
			// already released the take.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						end(true);
						iMediaPlayerListener.onError();
					}
				}
			});
		} finally {
			// The native recorder is freed on every exit, error paths included.
			if (audioRecord != null) {
				audioRecord.release();
			}
		}
	}

	/** 波形：每段录音的峰值画一条竖线，最新的在右边；peak为-1时只清屏 */
	private synchronized void draw(int peak) {
		if (peak < 0) {
			peaks.clear();
		} else {
			peaks.add(peak);
		}
		if (surfaceView == null) {
			return;
		}
		SurfaceHolder holder = surfaceView.getHolder();
		// lockCanvas returns null while the surface is not ready; the peak is kept but that frame
		// is not drawn.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		float mid = canvas.getHeight() / 2f;
		int x = canvas.getWidth();
		// Walks from newest to oldest, one line every 3 px leftwards from the right edge, stopping
		// at the left edge; older peaks stay in the list but are not drawn.
		for (int i = peaks.size() - 1; i >= 0 && x >= 0; i--, x -= 3) {
			// 32768 is full scale, mapped to half the height: peak 16384 on a 200 px canvas gives
			// y = 50; the 1 px minimum keeps silence visible.
			float y = Math.max(1, peaks.get(i) * mid / 32768);
			canvas.drawLine(x, mid - y, x, mid + y, paint);
		}
		holder.unlockCanvasAndPost(canvas);
	}

	public void cleanDraw() {
		draw(-1);
	}

	private File getRawFile() {
		// The path depends on tag, so setData must set it before any recording or delete.
		return new File(FileUtils.getRawRecordFoldPath(tag), "record.pcm");
	}
}
