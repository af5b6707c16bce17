/*
 * A TextView whose background and text colors come from FlatButton XML attributes. Every
 * constructor leads into init, which builds a StateListDrawable. The pressed, focused, disabled
 * and selected states each get a rounded rectangle filled with the pressed color, and the default
 * state gets a two-layer drawable whose top layer is inset at the right and bottom. Stroke and
 * radius are read from the attributes before any drawable is built, because every drawable uses
 * them. Text colors are replaced only when a pressed text color is given.
 */
package com.sellevia.agedcareathome.widget.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.util.DensityUtil;
import com.sellevia.agedcareathome.util.colors.ColorStateFactory;

/**
 * 可以调整颜色的按钮
 */
@SuppressLint("AppCompatCustomView")
public class FlatButton extends TextView {
    private int strokeColor;
    private float strokeWidth;
    private float cornerRadius;
    private StateListDrawable normalDrawable;

    public FlatButton(Context context) {
        this(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        normalDrawable = new StateListDrawable();
        // When the button is created in code with no attributes, the state list stays empty and no
        // background is drawn.
        if (attrs != null) {
            parseAttributes(context, attrs);
        }
        // The background is set after parsing, so the drawable already holds all its states.
        setBackgroundCompat(normalDrawable);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray array = obtainAttributes(context, attrs, R.styleable.FlatButton);
        // obtainAttributes is protected and can be overridden. A null result leaves the state list
        // empty.
        if (array == null) {
            return;
        }
        try {
            // Indices must follow the order of R.styleable.FlatButton. Radius defaults to 2dp.
            // Stroke color and width default to their field values, still 0 here, giving a
            // transparent zero-width stroke.
            this.cornerRadius = array.getDimension(R.styleable.FlatButton_fbCornerRadius, DensityUtil.dp2px(getContext(),2));
            this.strokeColor = array.getColor(R.styleable.FlatButton_fbStrokeColor, strokeColor);
            this.strokeWidth = array.getDimension(R.styleable.FlatButton_fbStrokeWidth, strokeWidth);


            // StateListDrawable uses the first entry whose states match, so the catch-all empty
            // set must stay last. A button that is both pressed and focused uses the pressed
            // entry.
            normalDrawable.addState(new int[]{android.R.attr.state_pressed}, createStateDrawable(array));
            normalDrawable.addState(new int[]{android.R.attr.state_focused}, createStateDrawable(array));
            // The minus sign makes this entry match when the view is not enabled.
            normalDrawable.addState(new int[]{-android.R.attr.state_enabled}, createStateDrawable(array));
            normalDrawable.addState(new int[]{android.R.attr.state_selected}, createStateDrawable(array));
            normalDrawable.addState(new int[]{}, createLayerDrawable(array));
            //文字颜色
            int fbTextColorDefault = getColorRes(R.color.translucent);
            int textColorEnable = array.getColor(R.styleable.FlatButton_fbColorPressedText, fbTextColorDefault);
            int fbTextColorSecondaryDefault = getColorRes(R.color.translucent);
            int textColorDisable = array.getColor(R.styleable.FlatButton_fbColorNormalText, fbTextColorSecondaryDefault);
            // The translucent color acts as "not set": the text color changes only when fbColorPressedText
            // differs from it.
            if (fbTextColorDefault != textColorEnable) {
                // When fbColorNormalText is unset, the current text color is used for the disabled state.
                // The disabled color is passed first.
                setTextColor(ColorStateFactory.createTextColorStates(
                        fbTextColorSecondaryDefault == textColorDisable ?
                                getCurrentTextColor() : textColorDisable,
                        textColorEnable
                ));
            }
        } finally {
            array.recycle();
        }
    }

    protected int getColorRes(int color) {
        return getResources().getColor(color);
    }

    protected TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] ids) {
        // No default style attribute and no default style resource are applied.
        return context.obtainStyledAttributes(attrs, ids, 0, 0);
    }

    private LayerDrawable createLayerDrawable(TypedArray array) {
        int fbColorPressed = array.getColor(
                R.styleable.FlatButton_fbColorPressed,
                getColorRes(R.color.translucent));
        int fbColorNormal = array.getColor(
                R.styleable.FlatButton_fbColorNormal,
                getColorRes(R.color.translucent)
        );

        final GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setCornerRadius(getCornerRadius());
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        // When the normal color resolves to 0, which is fully transparent, the border layer is
        // transparent too; otherwise it is filled with the pressed color.
        borderDrawable.setColor(fbColorNormal == 0 ? 0 : fbColorPressed);
        // The float stroke width is truncated: 1.5 pixels becomes 1.
        borderDrawable.setStroke((int) strokeWidth, strokeColor);

        final GradientDrawable contentDrawable = new GradientDrawable();
        contentDrawable.setCornerRadius(getCornerRadius());
        contentDrawable.setShape(GradientDrawable.RECTANGLE);
        contentDrawable.setColor(fbColorNormal);
        LayerDrawable layerDrawable = new LayerDrawable(
                new GradientDrawable[]{borderDrawable, contentDrawable}
        );
        // The content layer is inset 1dp on the right and 2dp at the bottom, so the border layer
        // shows as a strip along those edges. Where 1dp converts to 3 pixels, the insets are 3 and
        // 6 pixels.
        layerDrawable.setLayerInset(1, 0, 0, DensityUtil.dp2px(getContext(),1), DensityUtil.dp2px(getContext(),2));
        return layerDrawable;
    }

    private Drawable createStateDrawable(TypedArray array) {
        final GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setCornerRadius(getCornerRadius());
        // Here the pressed color defaults to gray_ee, whereas the default state's layers default
        // to translucent.
        int fbColorPressed = array.getColor(R.styleable.FlatButton_fbColorPressed, getColorRes(R.color.gray_ee));
        borderDrawable.setColor(fbColorPressed);
        borderDrawable.setStroke((int) strokeWidth, strokeColor);
        return borderDrawable;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 状态颜色
     */
    public StateListDrawable getNormalDrawable() {
        return normalDrawable;
    }

    /**
     * 切换颜色
     */
    public void setBackgroundCompat(Drawable background) {
        int paddingLeft = getPaddingLeft();  //获取当前的padding 属性（值）
        int paddingTop = getPaddingTop();  //获取当前的padding 属性（值）
        int paddingRight = getPaddingRight();  //获取当前的padding 属性（值）
        int paddingBottom = getPaddingBottom();  //获取当前的padding 属性（值）
        // setBackground exists from API 16 on; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(background);
        }

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);  //对应设置这个属性值，防止重设背景之后TextView中的文字会位于背景的左上方
    }
}
