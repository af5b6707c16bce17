/*
 * Pairs a day with a list of time strings and gives the pair value equality for use in sets and as
 * map keys.
 */
package com.sellevia.agedcareathome.data.model;

import java.util.List;
import java.util.Objects;

public class SelectTimeModel {
    public String day;
    public List<String> time;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectTimeModel that = (SelectTimeModel) o;
        return Objects.equals(day, that.day) &&
                Objects.equals(time, that.time);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so both fields null gives a hash of 0. Changing either public
        // field after adding the object to a hash set strands the entry.
        int result = (day != null ? day.hashCode() : 0) * 31;
        return result + (time != null ? time.hashCode() : 0);
    }
}
