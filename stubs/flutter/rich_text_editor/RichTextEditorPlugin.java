// Stand-in for the rich text editor Flutter plugin: passes the file-pick result on to Dart on the
// plugin's own channel.
package flutter.rich_text_editor;

import android.content.Intent;
import android.net.Uri;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class RichTextEditorPlugin {
    public static final String CHANNEL = "rich_text_editor";
    private static RichTextEditorPlugin plugin;
    private final MethodChannel channel;

    private RichTextEditorPlugin(MethodChannel channel) {
        this.channel = channel;
    }

    /** Null until registered. */
    public static RichTextEditorPlugin get() {
        return plugin;
    }

    public static void registerWith(FlutterActivity activity) {
        plugin = new RichTextEditorPlugin(new MethodChannel(activity.getFlutterView(), CHANNEL));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        Map<String, Object> result = new HashMap<>();
        result.put("requestCode", requestCode);
        result.put("resultCode", resultCode);
        result.put("uri", uri != null ? uri.toString() : null);
        channel.invokeMethod("onActivityResult", result);
    }
}
