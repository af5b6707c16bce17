// Stand-in for Android-PickerView's IPickerViewData, written from this app's calls: a picker item
// that supplies its own text (other items are shown with toString()).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
