/*
 * Plays a voice message given its URL: the last path segment names a cached file in the speak
 * directory, which is played at once when present; otherwise a download is requested through
 * SpeakAgent with a null callback, and playSpeak does not play it afterward. Before each play any
 * running SpeexPlayer is stopped, the current music volume is saved to preferences and the stream
 * is moved to the configured fraction of its maximum.
 */
package cn.syrerel.platform.speak;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import cn.syrerel.platform.Platform;
import cn.syrerel.platform.SpeakAgent;
import cn.syrerel.platform.speak.recorder.SpeexPlayer;
import cn.syrerel.platform.util.LogUtil;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class PlayManager {

    private static PlayManager instance = null;

    public static PlayManager GetInstance() {
        if (instance == null) {
            instance = new PlayManager();
        }
        return instance;
    }

    SpeexPlayer splayer = null;

    public void playSpeak(String url) {

        // For ".../voice/123.spx" this gives "123.spx"; with no slash lastIndexOf returns -1, so
        // the whole URL is used as the name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        File localPath = new File(ChatSpeakManager.getSpeakPath(), fileName);

        LogUtil.log("play speak:" + localPath);

        if (localPath.exists()) {
            LogUtil.log("exits");
            playSpeakWithFile(localPath);
        } else {
            LogUtil.log("download");
            SpeakAgent agent = new SpeakAgent(Platform.getInstance());
            agent.downloadSpeakByURL(url, null);
        }

    }

    private String curPlayFileName = null;

    // 播放语音
    private void playSpeakWithFile(File file) {

        if (splayer != null) {
            if (splayer.IsPlaying()) {
                splayer.stopPlay();
            }
        }

        AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The cast truncates, so a setting of 0.6 with a maximum of 15 gives level 9.
        int vol = (int) (ChatSpeakManager.getInstance().getSettingVolume() * maxVolume);

        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        SharedPreferences share = UnityPlayer.currentActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);

        int savedVolume = share.getInt("volume", -1);
        // The current level is stored when nothing is saved yet or the stream is not already at
        // the target, so an earlier saved value survives only when the stream already sits at the
        // target level.
        if (savedVolume == -1 || curVolume != vol) {
            SharedPreferences.Editor editor = share.edit();
            editor.putInt("volume", curVolume);
            editor.commit();
        }
        // The animated change runs later on the main thread, so playback below starts before the
        // ramp completes.
        ChatSpeakManager.getInstance().SetSystemVolume(vol, true);
        splayer = new SpeexPlayer(file.getAbsolutePath());
        splayer.startPlay();

    }

}
