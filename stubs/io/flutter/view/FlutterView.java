// Stand-in for Flutter's FlutterView (no Dart VM here): the BinaryMessenger where the Dart side is
// played. It records each call that native code sends to Dart, and delivers a call from Dart to the
// handler registered for its channel.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {
    /** A call that native code sent to Dart. */
    public static class Sent {
        public final String channel;
        public final MethodCall call;

        Sent(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + ": " + call.method + "(" + call.arguments + ")";
        }
    }

    /** The reply that native code gave to a call from Dart. */
    public static class Reply implements MethodChannel.Result {
        public boolean replied;
        public Object result;

        @Override
        public void success(Object result) {
            this.replied = true;
            this.result = result;
        }
    }

    public final List<Sent> sent = new ArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void send(String channel, MethodCall call) {
        sent.add(new Sent(channel, call));
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Plays Dart: calls the handler of the channel; a channel with no handler gets no reply. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }
}
