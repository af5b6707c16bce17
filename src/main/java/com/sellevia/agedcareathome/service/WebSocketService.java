/*
 * Keeps a single WebSocket open while the service runs, turns its JSON text frames into listener
 * calls or in-app broadcasts, and reconnects after the socket drops. OkHttp delivers frames and
 * close or failure events on its own threads. The service hops to the main-looper Handler before
 * it touches shared state. As a result, the webSocket field, the destroyed flag and any queued
 * reconnect are changed only on the main thread. The listener list and the stop flag are static,
 * so screens can use them without holding the service instance.
 */
package com.sellevia.agedcareathome.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.base.OnWebSocketMessageListener;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps a WebSocket open to AppConstants.SOCKET_URL + the stored token. Text frames:
 * {"type":"staff","isBack":true,"data":[StaffBean...]} go to the registered listeners on the main
 * thread (data as a JSON string); {"type":"message","data":"text"} is broadcast inside the app as
 * "WEBSOCKET_ACTION" with the extra "message". After a failure or a close it reconnects in 5 s,
 * unless setManualStop(true) was called or the service was stopped.
 */
public class WebSocketService extends Service {

    private static final long RECONNECT_DELAY = 5000;
    /**
     * Copy-on-write lets the posted loop in onFrame iterate while a listener registers or
     * unregisters during its own callback, without a ConcurrentModificationException.
     */
    private static final List<OnWebSocketMessageListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a value set on any thread is seen by the reconnect check, which runs on the main
     * thread.
     */
    private static volatile boolean manualStop;

    private Handler handler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private WebSocket webSocket;
    private boolean destroyed;

    /**
     * The contains check keeps one entry per listener, so a screen that registers twice is still
     * called once per frame.
     */
    public static void register(OnWebSocketMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(OnWebSocketMessageListener listener) {
        listeners.remove(listener);
    }

    public static void setManualStop(boolean stop) {
        manualStop = stop;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // OkHttp pings every 30 s; a missed pong ends in onFailure, which leads to a reconnect.
        client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls reuse the open socket; after a drop the field is null, so a
        // new start connects at once.
        if (webSocket == null) {
            connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // this method again and reconnects.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Setting the flag and clearing the queue first stops a pending reconnect or delayed
        // connect from opening a socket after the service is gone.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (webSocket != null) {
            webSocket.close(1000, "stop");
            // With the field cleared, the later onClosed for this socket fails the identity check
            // in scheduleReconnect.
            webSocket = null;
        }
        super.onDestroy();
    }

    private void connect() {
        if (destroyed) {
            return;
        }
        // The token is read on every connect, so a reconnect uses the current login; a missing
        // token reads as "" and the URL ends at the base path.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        Request request = new Request.Builder().url(AppConstants.SOCKET_URL + token).build();
        webSocket = client.newWebSocket(request, new SocketListener());
    }

    /**
     * The check matches the socket that raised the event against the current one, so a late event
     * from an old socket is ignored. A second event for the same socket finds the field already
     * null, which keeps one socket from scheduling two reconnects.
     */
    private void scheduleReconnect(WebSocket socket) {
        handler.post(() -> {
            if (socket != webSocket || destroyed) {
                return;
            }
            // Cleared even when stopped by hand, so a later onStartCommand can connect again.
            webSocket = null;
            if (manualStop) {
                return;
            }
            handler.postDelayed(this::connect, RECONNECT_DELAY);
        });
    }

    /**
     * A frame that is not a JSON object, or that lacks "type", throws a RuntimeException here,
     * which onMessage catches and logs. Unknown types are dropped.
     */
    private void onFrame(String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String type = frame.get("type").getAsString();
        JsonElement data = frame.get("data");
        if ("staff".equals(type)) {
            String json = data.toString();
            // A missing "isBack" counts as false.
            boolean isBack = frame.has("isBack") && frame.get("isBack").getAsBoolean();
            // onMessage runs on OkHttp's reader thread, so listeners are called on the main thread
            // instead.
            handler.post(() -> {
                for (OnWebSocketMessageListener listener : listeners) {
                    listener.onStoreDataResult(json, isBack);
                }
            });
        } else if ("message".equals(type)) {
            // setPackage limits delivery to this app's receivers; getAsString throws if "data" is
            // not a plain JSON value.
            sendBroadcast(new Intent("WEBSOCKET_ACTION").setPackage(getPackageName())
                    .putExtra("message", data.getAsString()));
        }
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                onFrame(text);
            } catch (RuntimeException e) {
                Logger2.error("websocket frame not understood: " + text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close with 1000 completes the close handshake, so onClosed
            // follows and triggers the reconnect.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            scheduleReconnect(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger2.error("websocket failure: " + t.getMessage());
            scheduleReconnect(webSocket);
        }
    }
}
