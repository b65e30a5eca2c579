/*
 * Posts one JSON push message from doInBackground. A caller builds it with a device token and the
 * message text, then calls execute. The constructor resolves the title, endpoint and key from
 * resources ahead of time. The background step builds a payload with to, notification and data,
 * writes it to the endpoint over HttpURLConnection with an Authorization header, and logs the
 * response code. Failures are logged rather than thrown, and a null token skips the send.
 */
package com.melvorio.cafeteria;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one push message to the device holding receiverToken, off the main thread. The message
 * travels as the notification's body (which MyFirebaseMessagingService shows) and in its data.
 * The send endpoint is the push_endpoint string, or the push.endpoint system property when set.
 */
public class SendPushNotification extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SendPushNotification";

    private final String receiverToken;
    private final String message;
    private final String title;
    private final String endpoint;
    private final String serverKey;

    /**
     * Resources are resolved here, on the calling thread, because the Context is not kept for
     * doInBackground.
     */
    public SendPushNotification(Context context, String receiverToken, String message) {
        this.receiverToken = receiverToken;
        this.message = message;
        this.title = context.getString(R.string.OrderStatus);
        this.endpoint = System.getProperty("push.endpoint", context.getString(R.string.push_endpoint));
        this.serverKey = context.getString(R.string.push_server_key);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A user who never stored a device token has nowhere to be reached.
        if (receiverToken == null) {
            return null;
        }
        try {
            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", message);
            JSONObject data = new JSONObject();
            data.put("message", message);
            JSONObject json = new JSONObject();
            // "to" addresses a single device by its token, and the same text goes into both the
            // notification body and the data message.
            json.put("to", receiverToken);
            json.put("notification", notification);
            json.put("data", data);

            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The header has the form key=<server key>, built from the push_server_key resource.
            connection.setRequestProperty("Authorization", "key=" + serverKey);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.toString().getBytes("UTF-8"));
            outputStream.close();
            // getResponseCode completes the exchange. The code is only logged, so the caller never
            // learns whether the send was accepted.
            Log.v(TAG, "response: " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "push not sent", e);
        }
        return null;
    }
}
