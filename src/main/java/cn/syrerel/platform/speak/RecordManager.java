/*
 * Records voice to Speex files and uploads them. startRecord names a file after the current
 * millisecond time, runs a SpeexRecorder on its own thread and flags it to record; stopRecord
 * clears the flag and drops the recorder. uploadSpeexSoundData must follow a started recording,
 * since it reuses the last file name and start time: it counts whole seconds since the start,
 * rejects clips under 2 or over 30 seconds, and otherwise uploads the file through SpeakAgent with
 * the registered listener.
 */
package cn.syrerel.platform.speak;

import android.media.AudioRecord;

import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;
import cn.syrerel.platform.SpeakAgent;
import cn.syrerel.platform.speak.recorder.SpeexRecorder;

import java.io.File;
import java.util.HashMap;

public class RecordManager {

    private static RecordManager instance = null;

    public static RecordManager GetInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public RecordManager() {
    }

    SpeexRecorder recorderInstance = null;

    private String recordFileName = null;
    private boolean isRecording = false;

    public void startRecord() {
        // A recorder is started only when none is held, so a second start before stopRecord
        // does nothing. Because stopRecord clears it, each start/stop pair writes a fresh file.
        if (recorderInstance == null) {
            File recordFilePath = ChatSpeakManager.getSpeakPath();
            recordFileName = System.currentTimeMillis() + ".spx";
            File audioFile = new File(recordFilePath, recordFileName);
            recorderInstance = new SpeexRecorder(audioFile.getAbsolutePath());
            Thread th = new Thread(recorderInstance);
            th.start();
            // Whole seconds, truncated; uploadSpeexSoundData subtracts this from its own time to
            // get the clip length.
            mStartRecordTime = System.currentTimeMillis() / 1000;
            recorderInstance.setRecording(true);
        }

    }

    public void stopRecord() {
        // Must follow startRecord, since recorderInstance is null otherwise; clearing it lets the
        // next startRecord create a new recorder and file.
        recorderInstance.setRecording(false);
        recorderInstance = null;

    }

    private long mStartRecordTime;
    private short[] mAudioRecordData;
    private AudioRecord mAudioRecord;

    public void uploadSpeexSoundData() {
        File audioFile = new File(ChatSpeakManager.getSpeakPath(), recordFileName);
        long stopRecordTime = System.currentTimeMillis() / 1000;
        // Length runs up to this call, not to stopRecord; starting at second 100 and uploading at
        // second 101 gives 1, which reports error "1" and deletes the file.
        long time = stopRecordTime - mStartRecordTime;
        if (time < 2) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("error", "1");
            ChatSpeakManager.getInstance().getSpeakListener().onSpeakUploadResult(Constants.FAILURE, map);
            audioFile.delete();
        } else if (time > 30) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("error", "2");
            ChatSpeakManager.getInstance().getSpeakListener().onSpeakUploadResult(Constants.FAILURE, map);
            audioFile.delete();
        } else {
            SpeakAgent agent = new SpeakAgent(Platform.getInstance());
            HashMap<String, String> exts = new HashMap<String, String>();
            // The file name is also passed in exts under the key "ufile".
            exts.put("ufile", recordFileName);
            agent.uploadFile(audioFile, "ufile", recordFileName, exts, ChatSpeakManager.getInstance().getSpeakListener());
        }
    }
}
