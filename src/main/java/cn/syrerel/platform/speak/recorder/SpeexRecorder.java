/*
 * Records 8000 Hz mono 16-bit microphone audio, encodes it frame by frame with Speex and writes it
 * to a file, then asks RecordManager to upload the data. run blocks until setRecording(true) has
 * been called once, records while recording stays true, and stops when it is set false. If the
 * microphone cannot start, the thread releases its resources and asks ChatSpeakManager for the
 * permission tip instead of writing a file.
 */
package cn.syrerel.platform.speak.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.syrerel.platform.speak.ChatSpeakManager;
import cn.syrerel.platform.speak.RecordManager;
import cn.syrerel.platform.speak.encode.Speex;
import cn.syrerel.platform.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * Records 8 kHz mono speech into a Speex file, each encoded frame after its length, from the time
 * recording is first set until it is cleared; then hands the file on for upload.
 */
public class SpeexRecorder implements Runnable {

	static final int SAMPLE_RATE = 8000;

	private final String path;
	private volatile boolean recording;
	private boolean started;

	public SpeexRecorder(String path) {
		this.path = path;
	}

	public synchronized void setRecording(boolean recording) {
		this.recording = recording;
		// started latches on the first true and never resets. So if recording is turned on and off
		// before run wakes, run still proceeds, finds recording false and writes no frames.
		started |= recording;
		// Wakes run if it is waiting in the loop below.
		notifyAll();
	}

	@Override
	public void run() {
		synchronized (this) {
			while (!started) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt while waiting ends the thread without recording or uploading.
					return;
				}
			}
		}
		Speex speex = new Speex();
		speex.init();
		int frameSize = speex.getFrameSize();
		int bufferSize = Math.max(frameSize * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			record.startRecording();
		} catch (IllegalStateException e) {
			LogUtil.log(e);
		}
		// startRecording may throw or simply not start; checking the state covers both cases, and
		// both lead to the permission tip.
		if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			record.release();
			speex.close();
			ChatSpeakManager.getInstance().TipPermission();
			return;
		}
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
			short[] pcm = new short[frameSize];
			byte[] encoded = new byte[1024];
			while (recording) {
				// A short read is dropped rather than encoded, so every frame written holds
				// exactly frameSize samples.
				if (record.read(pcm, 0, frameSize) == frameSize) {
					int length = speex.encode(pcm, 0, encoded, frameSize);
					// The two-byte length before each frame is what lets SpeexPlayer split the
					// file back into frames.
					out.writeShort(length);
					out.write(encoded, 0, length);
				}
			}
		} catch (Exception e) {
			LogUtil.log(e);
		}
		record.stop();
		record.release();
		speex.close();
		// Upload runs after try-with-resources has closed the file, and it also runs when writing
		// failed with a logged exception.
		RecordManager.GetInstance().uploadSpeexSoundData();
	}
}
