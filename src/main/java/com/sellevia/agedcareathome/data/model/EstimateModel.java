/*
 * Holds the review of one order, a free-text comment and three level ratings, all as strings, in a
 * Serializable object.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

/**
 * The review of an order; the levels are numeric strings.
 */
public class EstimateModel implements Serializable {

    private String evaComment;
    /**
     * Each level must be parsed before use as a number; for example, Integer.parseInt("5") gives
     * 5, and a missing level is null, for which parseInt throws NumberFormatException.
     */
    private String evaFwtdLevel;
    private String evaFwzlLevel;
    private String evaSmzsLevel;

    public String getEvaComment() {
        return evaComment;
    }

    public String getEvaFwtdLevel() {
        return evaFwtdLevel;
    }

    public String getEvaFwzlLevel() {
        return evaFwzlLevel;
    }

    public String getEvaSmzsLevel() {
        return evaSmzsLevel;
    }

    public void setEvaComment(String evaComment) {
        this.evaComment = evaComment;
    }

    public void setEvaFwtdLevel(String evaFwtdLevel) {
        this.evaFwtdLevel = evaFwtdLevel;
    }

    public void setEvaFwzlLevel(String evaFwzlLevel) {
        this.evaFwzlLevel = evaFwzlLevel;
    }

    public void setEvaSmzsLevel(String evaSmzsLevel) {
        this.evaSmzsLevel = evaSmzsLevel;
    }
}
