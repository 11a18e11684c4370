// Stand-in for the image picker library's FileProvider (authority <package>.provider).
package com.lzy.imagepicker;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
