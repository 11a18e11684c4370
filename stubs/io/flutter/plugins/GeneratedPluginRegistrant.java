// Stand-in for the registrant that Flutter's tooling generates: registers the app's plugins.
package io.flutter.plugins;

import flutter.rich_text_editor.RichTextEditorPlugin;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity activity) {
        RichTextEditorPlugin.registerWith(activity);
    }
}
