/*
 * Maps the weather reply onto nested objects that mirror its JSON shape: a list of results, each
 * holding a location, the current conditions and the update time. The field names match the JSON
 * keys, which is why last_update keeps its underscore, and renaming a field breaks that match for
 * name-based mapping.
 */
package com.sellevia.agedcareathome.bean.weather;

import java.util.List;

/**
 * Weather now reply: {"results":[{"location":{...},"now":{...},"last_update":...}]}.
 */
public class WeatherBean {

    /**
     * Null when the reply lacks "results", so check it and its size before reading index 0.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public static class ResultsBean {

        private LocationBean location;
        private NowBean now;
        /**
         * Kept as the raw string from the reply; nothing here parses it into a time.
         */
        private String last_update;

        public String getLast_update() {
            return last_update;
        }

        public LocationBean getLocation() {
            return location;
        }

        public NowBean getNow() {
            return now;
        }

        public void setLast_update(String last_update) {
            this.last_update = last_update;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public void setNow(NowBean now) {
            this.now = now;
        }

        public static class LocationBean {

            private String id;
            private String name;
            private String path;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPath() {
                return path;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPath(String path) {
                this.path = path;
            }
        }

        public static class NowBean {

            private String text;
            private String code;
            /**
             * temperature, text and code are all kept as strings, so showing "23" needs no
             * conversion, but any arithmetic needs parsing first; for example,
             * Integer.parseInt("23") gives 23.
             */
            private String temperature;

            public String getCode() {
                return code;
            }

            public String getTemperature() {
                return temperature;
            }

            public String getText() {
                return text;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
