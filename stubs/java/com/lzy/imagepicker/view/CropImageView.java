// Stand-in for lzy ImagePicker (com.lzy.imagepicker.view.CropImageView), written from this app's
// calls: only the crop style the app names when it sets up the picker.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style { RECTANGLE }
}
