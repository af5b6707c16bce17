// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.sug.SuggestionSearch), written from this app's
// calls. No place database is reachable, so every request is answered, on the main thread as the
// SDK does, with no suggestions.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetSuggestionResult(new SuggestionResult());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
