// Stand-in for Flutter's FlutterActivity (the Flutter engine is not rebuilt): an Activity that
// shows a FlutterView, where the Dart side is played.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
