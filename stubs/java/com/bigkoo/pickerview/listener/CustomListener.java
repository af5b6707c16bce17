// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview.listener.CustomListener), written from this
// app's calls: receives the inflated custom layout, to wire its own views.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
