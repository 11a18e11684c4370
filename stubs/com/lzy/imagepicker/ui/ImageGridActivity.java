// Plain stand-in for the image picker library's picker screen, which is not rebuilt.
package com.lzy.imagepicker.ui;

import android.app.Activity;

public class ImageGridActivity extends Activity {
}
