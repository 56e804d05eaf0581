package pl.garlezo.dzienniczek_cukrzyka.suggestion;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pl.garlezo.dzienniczek_cukrzyka.R;

/**
 * Network helpers for the suggestion screen.
 */
public class Core {
    /*----------------------------------------------------------------------------------------------
    Internal
    ----------------------------------------------------------------------------------------------*/
    // how long the caller waits for the whole request, and the connect and read timeouts
    static final int TIMEOUT_MS = 15000;

    /*----------------------------------------------------------------------------------------------
    Public
    ----------------------------------------------------------------------------------------------*/

    /**
     * POSTs json as application/json (UTF-8) to url and returns the server's JSON reply, for a
     * 4xx/5xx reply too (read from the error stream). Android refuses network on the main thread,
     * so the request runs on a worker thread while the caller waits up to TIMEOUT_MS for it. A
     * non-empty token goes in the "Authorization" header. On any failure (exception, timeout, no
     * reply, a reply that is not a JSON object) it returns an object whose "errors" holds the
     * failure text and whose "message" says the suggestion was not sent.
     */
    public static JSONObject sendPostJson(Activity activity, final JSONObject json, final String url, final String token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        String error;

        try {
            Future<JSONObject> reply = executor.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    return post(json, url, token);
                }
            });

            return reply.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);

        } catch (ExecutionException e) {
            // the exception thrown by post, e.g. no connection or an unparsable reply
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            error = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        } catch (TimeoutException e) {
            error = "Przekroczono czas oczekiwania (" + (TIMEOUT_MS / 1000) + " s)";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            error = e.toString();
        } finally {
            // a request still running after the timeout ends by its own connect/read timeouts
            executor.shutdownNow();
        }

        JSONObject failure = new JSONObject();
        try {
            failure.put("message", activity.getString(R.string.suggestion_send_failed));
            failure.put("errors", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return failure;
    }

    /*----------------------------------------------------------------------------------------------
    Private
    ----------------------------------------------------------------------------------------------*/
    private static JSONObject post(JSONObject json, String url, String token) throws IOException, JSONException {
        byte[] body = json.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");

            if (token != null && token.length() > 0) {
                connection.setRequestProperty("Authorization", token);
            }

            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            // the server answers JSON on errors too, so 4xx/5xx replies are read as well
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + ": brak odpowiedzi");
            }

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }

            String text = reply.toString("UTF-8").trim();
            if (text.length() == 0) {
                throw new IOException("HTTP " + code + ": brak odpowiedzi");
            }
            return new JSONObject(text);

        } finally {
            connection.disconnect();
        }
    }
}
