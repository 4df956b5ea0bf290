/*
 * Logs a snapshot of the device's audio state for diagnostics: the results of two getParameters
 * keys, the input devices from API 23, the active recording sessions from API 24, then the audio
 * mode and ringer mode. It only reads from AudioManager and writes to XLog; nothing is changed or
 * returned.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;

import com.miriren.common.utils.XLog;

import java.util.List;

public class AudioTestUtil {

    private static final String TAG = "AudioTestUtil";
    public static void printAudioInfo(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // getParameters returns a key=value string whose content depends on the device's audio
        // implementation.
        String speaker = audioManager.getParameters("speaker");
        String mic = audioManager.getParameters("mic_group");

        XLog.i(TAG, "speaker: " + speaker + " mic: " + mic);

        // getDevices exists only from API 23, so older devices skip the input list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] inputInfoArray = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            if (inputInfoArray != null) {
                for (AudioDeviceInfo inputInfo: inputInfoArray) {
                    XLog.i(TAG, "in id: " + inputInfo.getId() + " productName: " + inputInfo.getProductName() + " type: " + inputInfo.getType());
                    if (inputInfo.getType() == AudioDeviceInfo.TYPE_TELEPHONY) {
                    }
                }
            }
        }

        // getActiveRecordingConfigurations needs API 24, hence its own guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            List<AudioRecordingConfiguration> lAudioRecording = audioManager.getActiveRecordingConfigurations();
            for (AudioRecordingConfiguration audioRecording : lAudioRecording) {
                XLog.i(TAG, "id: " + audioRecording.getAudioDevice().getId()
                        + " type: " + audioRecording.getAudioDevice().getType()
                        + " sessionId: " + audioRecording.getClientAudioSessionId()
                        + " client format: " + audioRecording.getClientFormat());
            }
        }

        // Mode and ringer mode are logged as raw AudioManager int constants, for example 0 for
        // MODE_NORMAL and 2 for RINGER_MODE_NORMAL.
        int mode = audioManager.getMode();
        XLog.i(TAG, "mode: " + mode);

        int ringerMode = audioManager.getRingerMode();
        XLog.i(TAG, "ringerMode: " + ringerMode);

    }
}
