// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.sug.OnGetSuggestionResultListener), written from
// this app's calls.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
