// Plain stand-in for the fluwx WeChat entry activity (WeChat's SDK and payment service are not
// rebuilt): it starts and finishes.
package com.jarvan.fluwx.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class FluwxWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
