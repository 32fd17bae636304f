// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: a singleton that, for each
// speak(text), records the text and reports synthesis and speech start/finish on the main looper; no audio.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    private static SpeechSynthesizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Utterances whose reports wait for resume(). */
    private final List<Runnable> held = new ArrayList<Runnable>();
    private SpeechSynthesizerListener listener;
    private boolean initialized;
    private boolean paused;
    private int nextUtterance;
    private String lastSpoken;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Context, app id, keys and parameters choose a real engine's voice and account; the stand-in speaks nothing. */
    public synchronized void setContext(Context context) {
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public synchronized void setAppId(String appId) {
    }

    public synchronized void setApiKey(String apiKey, String secretKey) {
    }

    public synchronized void setParam(String key, String value) {
    }

    public synchronized void initTts(TtsMode mode) {
        this.initialized = true;
    }

    /** Reports start and finish for the text; before initTts (or after release) it reports onError. */
    public synchronized void speak(String text) {
        final String utterance = String.valueOf(nextUtterance++);
        if (!initialized) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SpeechSynthesizerListener current = currentListener();
                    if (current != null) {
                        current.onError(utterance, new SpeechError(-1, "engine not initialised"));
                    }
                }
            });
            return;
        }
        lastSpoken = text;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (paused) {
                        held.add(this);
                        return;
                    }
                }
                SpeechSynthesizerListener current = currentListener();
                if (current != null) {
                    current.onSynthesizeStart(utterance);
                    current.onSynthesizeFinish(utterance);
                    current.onSpeechStart(utterance);
                    current.onSpeechFinish(utterance);
                }
            }
        });
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        for (Runnable utterance : held) {
            mainHandler.post(utterance);
        }
        held.clear();
    }

    /** Drops pending reports and the settings; the next user calls initTts again. */
    public synchronized void release() {
        mainHandler.removeCallbacksAndMessages(null);
        held.clear();
        listener = null;
        initialized = false;
        paused = false;
    }

    /** For tests: the text of the last speak() the engine accepted, or null. */
    public synchronized String getLastSpoken() {
        return lastSpoken;
    }

    private synchronized SpeechSynthesizerListener currentListener() {
        return listener;
    }
}
