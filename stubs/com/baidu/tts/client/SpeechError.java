// Stand-in for the Baidu TTS SDK's SpeechError: a code and description passed to onError.
package com.baidu.tts.client;

public class SpeechError {

    private final int code;
    private final String description;

    SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SpeechError(" + code + ", " + description + ")";
    }
}
