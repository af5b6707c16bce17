/*
 * Callback that receives a response string and a hintNow flag.
 */
package com.sellevia.agedcareathome.base;

public interface ResultListener {
    void onResult(String response, boolean hintNow);
}
