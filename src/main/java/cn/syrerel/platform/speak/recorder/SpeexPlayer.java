/*
 * Decodes a clip written by SpeexRecorder and streams it to the music stream on a background
 * thread. startPlay sets the volatile playing flag and starts the thread; stopPlay clears it,
 * which ends the loop before the next frame. When the file runs out with playing still set, the
 * thread clears the flag itself and restores the music volume saved under "volume" in the
 * "setting" preferences.
 */
package cn.syrerel.platform.speak.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.syrerel.platform.speak.ChatSpeakManager;
import cn.syrerel.platform.speak.encode.Speex;
import cn.syrerel.platform.util.LogUtil;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays a file that SpeexRecorder wrote, on its own thread; at the clip's end the music volume
 * goes back to the one PlayManager saved.
 */
public class SpeexPlayer {

	private final String path;
	private volatile boolean playing;

	public SpeexPlayer(String path) {
		this.path = path;
	}

	public void startPlay() {
		playing = true;
		new Thread(this::play).start();
	}

	public void stopPlay() {
		playing = false;
	}

	public boolean IsPlaying() {
		return playing;
	}

	private void play() {
		Speex speex = new Speex();
		speex.init();
		int frameSize = speex.getFrameSize();
		// The track buffer holds at least one frame of 16-bit samples (frameSize * 2 bytes), or
		// the platform minimum if that is larger.
		int bufferSize = Math.max(frameSize * 2, AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		track.play();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			byte[] encoded = new byte[1024];
			short[] pcm = new short[frameSize];
			while (playing && in.available() > 0) {
				// Each record is a two-byte length followed by that many encoded bytes, the layout
				// SpeexRecorder writes.
				int length = in.readShort();
				in.readFully(encoded, 0, length);
				int samples = speex.decode(encoded, pcm, length);
				// The track takes 16-bit PCM as bytes, so the decoded shorts are packed in native
				// order; for example, 160 samples become 320 bytes.
				ByteBuffer bytes = ByteBuffer.allocate(samples * 2).order(ByteOrder.nativeOrder());
				bytes.asShortBuffer().put(pcm, 0, samples);
				track.write(bytes.array(), 0, samples * 2);
			}
		} catch (Exception e) {
			LogUtil.log(e);
		}
		track.stop();
		track.release();
		speex.close();
		// Only a clip that played to its end restores the volume, because stopPlay has already
		// cleared the flag.
		if (playing) {
			playing = false;
			int volume = UnityPlayer.currentActivity.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("volume", -1);
			if (volume >= 0) {
				ChatSpeakManager.getInstance().SetSystemVolume(volume, true);
			}
		}
	}
}
