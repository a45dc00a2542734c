// Stand-in for the Flutter engine's BinaryMessenger (the engine is the host program and is not served).
// Channel messages pass as Java objects of the standard codec's types, not as encoded bytes.
// Besides the app's side it has the Dart side's: call a channel method, listen to an event channel,
// and receive what the app invokes on Dart or sends on an event channel.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface BinaryMessenger {

    /** The Dart side's view of what the app sends it. */
    interface DartListener {
        /** A method the app invoked on Dart; result is null when the app wants no reply. */
        void onInvoke(String channel, MethodCall call, MethodChannel.Result result);

        /** An event-channel message: kind is "success", "error" or "endOfStream". */
        void onEvent(String channel, String kind, Object value);
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void invokeDart(String channel, MethodCall call, MethodChannel.Result result);

    /** The messenger a FlutterEngine's DartExecutor hands out. */
    class Default implements BinaryMessenger {
        private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
        private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
        private volatile DartListener dartListener;

        @Override
        public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                methodHandlers.remove(channel);
            } else {
                methodHandlers.put(channel, handler);
            }
        }

        @Override
        public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
            if (handler == null) {
                streamHandlers.remove(channel);
            } else {
                streamHandlers.put(channel, handler);
            }
        }

        @Override
        public void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
            DartListener listener = dartListener;
            if (listener != null) {
                listener.onInvoke(channel, call, result);
            } else if (result != null) {
                result.notImplemented();
            }
        }

        public void setDartListener(DartListener listener) {
            dartListener = listener;
        }

        public Set<String> methodChannels() {
            return methodHandlers.keySet();
        }

        public Set<String> eventChannels() {
            return streamHandlers.keySet();
        }

        /** Dart calls a method on a channel; a channel with no handler answers notImplemented. */
        public void call(String channel, String method, Object arguments, MethodChannel.Result reply) {
            MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
                return;
            }
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }

        /** Dart starts listening to an event channel; false when the channel has no handler. */
        public boolean listen(final String channel, Object arguments) {
            EventChannel.StreamHandler handler = streamHandlers.get(channel);
            if (handler == null) {
                return false;
            }
            // Flutter cancels a stream that is already listened to before listening again, and
            // drops events after cancel or endOfStream; this sink does neither.
            handler.onListen(arguments, new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    send("success", event);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    // errorDetails is dropped here and the Dart side gets one string, while
                    // Flutter's error event carries the code, message and details.
                    send("error", errorCode + ": " + errorMessage);
                }

                @Override
                public void endOfStream() {
                    send("endOfStream", null);
                }

                private void send(String kind, Object value) {
                    DartListener listener = dartListener;
                    if (listener != null) {
                        listener.onEvent(channel, kind, value);
                    }
                }
            });
            return true;
        }

        public void cancel(String channel, Object arguments) {
            EventChannel.StreamHandler handler = streamHandlers.get(channel);
            if (handler != null) {
                handler.onCancel(arguments);
            }
        }
    }
}
