// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview.view.OptionsPickerView), written from
// this app's calls: one or two linked wheels of options; submit returns the chosen indexes.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final WheelView wheel1;
    private final WheelView wheel2;
    private List<List<T>> options2Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = new WheelView(context);
        wheel2 = new WheelView(context);
        wheel1.setCyclic(options.cyclic1);
        wheel2.setCyclic(options.cyclic2);
        // The listener gets 0 for the third index and null for the view, whereas the library
        // passes the tapped view.
        addTopBar(() -> options.optionsSelectListener.onOptionsSelect(
                wheel1.getValue(), options2Items == null ? 0 : wheel2.getValue(), 0, null));
        addWheels(wheel1, wheel2);
        // The second wheel lists the options that belong to the first wheel's choice.
        wheel1.setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (options2Items != null) {
                wheel2.setItems(texts(options2Items.get(newValue)));
                wheel2.setValue(0);
            }
        });
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        wheel1.setItems(texts(options1Items));
        wheel1.setValue(options.option1);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        if (options2Items != null) {
            wheel2.setItems(texts(options2Items.get(wheel1.getValue())));
            wheel2.setValue(options.option2);
        }
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        return texts;
    }
}
