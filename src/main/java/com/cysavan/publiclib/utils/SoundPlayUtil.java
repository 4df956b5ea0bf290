/*
 * Plays four short bundled sounds through one process-wide SoundPool and manages audio focus.
 * getInstance builds the singleton on first use, loading the sounds under keys 1 to 4 in
 * mSoundMap; each play method looks up a sample ID by key, looping ring streams are tracked in
 * mStack so stopRing can stop them all, and release frees the pool and clears the singleton so the
 * next getInstance rebuilds it. mAudioFocus is shared by the public requestAudioFocus, the private
 * request and abandon helpers and the focus-change listener.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;

import java.util.HashMap;
import java.util.Stack;

public class SoundPlayUtil {
    private static final String TAG = "SoundPlayUtil";
    AudioManager mAudioManager;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SoundPlayUtil instance = null;
    private final SoundPool soundPool;
    /**
     * Stream IDs of looping rings started by playRing, popped and stopped by stopRing; one-shot
     * sounds are not kept here.
     */
    private final Stack<Integer> mStack = new Stack<>();
    /**
     * Maps fixed keys to the sample IDs returned by load: 1 ringtone, 2 call end, 3 screenshot, 4
     * received message.
     */
    private final HashMap<Integer, Integer> mSoundMap = new HashMap<>();
    private final float leftVolumn = 1.0f;
    private final float rightVolumn = 1.0f;
    /**
     * True while focus is held as far as this class knows; the helpers check it to avoid
     * requesting twice or abandoning when not held.
     */
    private boolean mAudioFocus;

    @SuppressWarnings("deprecation")
    private SoundPlayUtil(Context context) {
        // SoundPool.Builder exists from API 21; older releases use the deprecated constructor,
        // which here picks STREAM_SYSTEM rather than the music stream set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // At most two streams play at once; when a third starts, SoundPool stops the
            // lowest-priority active stream.
            builder.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        }
        // load returns at once and decodes in the background, so a play call made right after
        // construction may be silent.
        mSoundMap.put(1, soundPool.load(context, R.raw.call_ringtone, 1));
        mSoundMap.put(2, soundPool.load(context, R.raw.call_end, 1));
        mSoundMap.put(3, soundPool.load(context, R.raw.screenshot, 1));
        mSoundMap.put(4, soundPool.load(context, R.raw.receive_msg, 1));
        // Taken from the application context so the long-lived singleton's AudioManager does not
        // depend on the caller's context.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the first call's context builds the instance; contexts passed later are ignored until
     * release clears it.
     */
    public static SoundPlayUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPlayUtil.class) {
                if (instance == null) {
                    instance = new SoundPlayUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the singleton so the next getInstance builds a new pool and loads all four sounds
     * again.
     */
    public static void release() {
        if (instance != null && instance.soundPool != null) {
            instance.soundPool.release();
            instance = null;
        }
    }

    public void playRing() {
        XLog.i(TAG, "playRing");
        if (soundPool != null) {
            // Loop -1 repeats until stopped; each call pushes another stream ID, so two playRing
            // calls leave two looping streams for stopRing to stop.
            int streamId = soundPool.play(mSoundMap.get(1), leftVolumn, rightVolumn, 1, -1, 1.0f);
            mStack.push(streamId);
        }
    }

    /**
     * Plays the ringtone once (loop 0) and returns its stream ID for stopRingSound, or -1 if there
     * is no pool; the ID is not pushed on mStack.
     */
    public int playRingSound() {
        int streamId = -1;
        XLog.i(TAG, "playRing");
        if (soundPool != null) {
            streamId = soundPool.play(mSoundMap.get(1), leftVolumn, rightVolumn, 1, 0, 1.0f);
        }
        return streamId;
    }

    public void stopRingSound(int streamId) {
        XLog.i(TAG, "playRing");
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public void stopRing() {
        XLog.i(TAG, "stopRing:" + mStack.size());
        if (soundPool != null) {
            // Pops until empty so every looping ring from repeated playRing calls is stopped and
            // the stack is left empty.
            while (!mStack.isEmpty()) {
                int streamID = mStack.pop();
                soundPool.stop(streamID);
            }
        }
    }

    public void playShootSound() {
        XLog.i(TAG, "playShootSound");
        if (soundPool != null) {
            soundPool.play(mSoundMap.get(3), leftVolumn, rightVolumn, 1, 0, 1.0f);
        }
    }

    public void playEndCallSound() {
        XLog.i(TAG, "playEndCallSound");
        if (soundPool != null) {
            soundPool.play(mSoundMap.get(2), leftVolumn, rightVolumn, 1, 0, 1.0f);
        }
    }

    public void playReceiveMsgSound() {
        XLog.i(TAG, "playReceiveMsgSound");
        if (soundPool != null) {
            soundPool.play(mSoundMap.get(4), leftVolumn, rightVolumn, 1, 0, 1.0f);
        }
    }

    /**
     * Acts only while music is active: play true requests transient focus, false abandons it;
     * otherwise nothing changes.
     */
    public void requestAudioFocus(Context context, boolean play) {
        AudioManager audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager.isMusicActive()){
            if (play){
                requestAudioFocus();
            }else {
                abandonAudioFocus();
            }
        }
    }

    /**
     * Sets mAudioFocus true on each gain kind and false on each loss kind before calling a helper;
     * other values are only logged.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    XLog.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    requestAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    XLog.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    XLog.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    requestAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    XLog.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    requestAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    XLog.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    XLog.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    abandonAudioFocus();
                    break;
                default:
                    XLog.i(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

    private void requestAudioFocus() {
        XLog.i(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // Requests transient focus on the voice-call stream with the shared listener; only a
            // granted result sets mAudioFocus, and a refusal is logged and leaves it unchanged.
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                XLog.e(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    private void abandonAudioFocus() {
        XLog.i(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if(mAudioFocus == true){
            // Abandons with the same listener object used for the request, which is how
            // AudioManager matches it to that request.
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }
}
