// Stand-in for the Baidu trace SDK's OnTrackListener: answers of track queries (a class, since the app calls
// super.onQueryHistoryTrackCallback).
package com.baidu.trace;

public abstract class OnTrackListener {

    public abstract void onRequestFailedCallback(String response);

    /** A history-track answer as JSON; does nothing by itself. */
    public void onQueryHistoryTrackCallback(String response) {
    }
}
