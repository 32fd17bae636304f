// Stand-in for the Baidu TTS SDK's TtsMode: the engine mode passed to SpeechSynthesizer.initTts.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
