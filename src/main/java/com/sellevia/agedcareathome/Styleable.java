package com.sellevia.agedcareathome;

/**
 * Attribute arrays read by custom views. FlatButton's indices: 0 fbColorNormal, 1 fbColorNormalText,
 * 2 fbColorPressed, 3 fbColorPressedText, 4 fbCornerRadius, 5 fbStrokeColor, 6 fbStrokeWidth.
 */
public final class Styleable {
    public static final int[] FlatButton = R.styleable.FlatButton;
}
