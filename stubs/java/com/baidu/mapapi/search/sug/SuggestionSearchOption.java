// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.sug.SuggestionSearchOption), written
// from this app's calls: the keyword and the city to search in, which the stand-in search, having no
// place database, does not read.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    public SuggestionSearchOption keyword(String keyword) {
        return this;
    }

    public SuggestionSearchOption city(String city) {
        return this;
    }

    public SuggestionSearchOption citylimit(Boolean cityLimit) {
        return this;
    }
}
