// Stand-in for the image picker library's result listener; the app keeps it and calls none of it.
package com.lzy.imagepicker.compatible;

public interface OnImagePickerListener {
}
