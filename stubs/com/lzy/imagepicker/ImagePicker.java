// Stand-in for the image picker library's settings holder (the picker screens are not rebuilt):
// keeps each setting that ImagePickerUtils makes.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    private static ImagePicker instance;
    ImageLoader imageLoader;
    boolean showCamera;
    boolean crop;
    boolean saveRectangle;
    boolean multiMode;
    int selectLimit;
    CropImageView.Style style;
    int focusWidth;
    int focusHeight;
    int outPutX;
    int outPutY;

    /**
     * No locking here, unlike the library, which creates its single instance under a lock.
     */
    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }

    public void setShowCamera(boolean showCamera) { this.showCamera = showCamera; }

    public void setCrop(boolean crop) { this.crop = crop; }

    public void setSaveRectangle(boolean saveRectangle) { this.saveRectangle = saveRectangle; }

    public void setMultiMode(boolean multiMode) { this.multiMode = multiMode; }

    public void setSelectLimit(int selectLimit) { this.selectLimit = selectLimit; }

    public void setStyle(CropImageView.Style style) { this.style = style; }

    public void setFocusWidth(int focusWidth) { this.focusWidth = focusWidth; }

    public void setFocusHeight(int focusHeight) { this.focusHeight = focusHeight; }

    public void setOutPutX(int outPutX) { this.outPutX = outPutX; }

    public void setOutPutY(int outPutY) { this.outPutY = outPutY; }
}
