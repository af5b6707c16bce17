// Stand-in for lzy ImagePicker (com.lzy.imagepicker.bean.ImageItem), written from this app's calls:
// one picked image, passed between screens in intents.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
