/*
 * Fronts the chat voice feature: recording and playback calls pass straight to the RecordManager
 * and PlayManager singletons, while this class holds the state they share, namely the playback
 * volume setting, the listener that receives upload results and the storage directory. Volume
 * changes and the permission toast are posted to a Handler on the main looper, so they run on the
 * main thread whichever thread calls SetSystemVolume or TipPermission. An animated volume change
 * ramps the music stream linearly from its current level to the target over 500 ms.
 */
package cn.syrerel.platform.speak;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import cn.syrerel.platform.listener.SpeakListener;
import cn.syrerel.platform.util.EvpUtil;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class ChatSpeakManager implements Handler.Callback {

    // 管理器单例
    private static ChatSpeakManager instance = null;
    /**
     * Fraction of the music stream's maximum that PlayManager applies before playing; for example
     * 0.5 with a maximum of 15 gives level 7, and the default 1.0 means full volume.
     */
    float mVolume = 1.0f;
    Context context;

    /**
     * Created on the first call and then reused, so every caller shares one listener, one volume
     * setting and one handler.
     */
    public static ChatSpeakManager getInstance() {
        if (instance == null) {
            instance = new ChatSpeakManager();
        }
        return instance;
    }

    public ChatSpeakManager() {
        // Binding the handler to the main looper makes handleMessage run on the main thread, where
        // the animator and the toast are created.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    SpeakListener mListener;

    public void registerSpeakListener(SpeakListener listener) {
        mListener = listener;
    }

    public SpeakListener getSpeakListener() {

        return mListener;

    }

    public void startSpeak() {

        RecordManager.GetInstance().startRecord();

    }

    public void stopSpeak() {
        RecordManager.GetInstance().stopRecord();
    }

    public void playSpeak(String url) {
        PlayManager.GetInstance().playSpeak(url);
    }

    /**
     * Shared by RecordManager for new recordings and PlayManager for cached playback files; the
     * directory is created on first use so files can be written into it.
     */
    public static File getSpeakPath() {
        File dir = Environment.getExternalStorageDirectory();
        File path = new File(dir, EvpUtil.getDataPath(4));
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    public void SetPlaySpeakVolume(float vol) {
        mVolume = vol;
    }

    public float getSettingVolume() {
        return mVolume;
    }

    private static final int CHAT_HANDLER_SETVOLUME = 3001;
    private static final int CHAT_HANDLER_TIPPERMIASSION = 3002;

    Handler handler;

    /**
     * With anim the target level is boxed into msg.obj and applied later on the main thread;
     * without it the level is set at once on the calling thread. Flag 0 asks the system to show no
     * volume UI.
     */
    public void SetSystemVolume(int vol, boolean anim) {
        if (anim) {
            Message msg = handler.obtainMessage(CHAT_HANDLER_SETVOLUME, vol);
            msg.sendToTarget();
        } else {
            AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    vol, 0);
        }

    }

    public void TipPermission() {
        Message msg = handler.obtainMessage(CHAT_HANDLER_TIPPERMIASSION);
        msg.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CHAT_HANDLER_SETVOLUME:
                // 从当前音量平滑过渡到目标音量
                final AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
                int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // msg.obj holds the Integer posted by SetSystemVolume, and IntEvaluator
                // interpolates whole levels; for example, going from 4 to 10 sets 4, 5, ... 10 as
                // the 500 ms pass.
                ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), currVolume, msg.obj);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int volume = (int) animation.getAnimatedValue();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }
                });
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(500);
                animator.start();
                break;
            case CHAT_HANDLER_TIPPERMIASSION:
                // Reached only through TipPermission, which posts this message so the toast is
                // shown from the main thread.
                Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), "请检查设置中的录音权限", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        return false;
    }
}
