// Replacement for the Vimeo extractor library. Off the calling thread it fetches the player config JSON of a video
// from <base URL>/video/<id>/config, the base URL read from the system property vimeoextractor.baseUrl, and maps
// the quality of each progressive stream to its URL. A bad id, an HTTP error or bad JSON goes to onFailure.
package vimeoextractor;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VimeoExtractor {
    public static final String BASE_URL_PROPERTY = "vimeoextractor.baseUrl";
    private static final VimeoExtractor INSTANCE = new VimeoExtractor();

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    public void fetchVideoWithIdentifier(final String identifier, final String referrer,
                                         final OnVimeoExtractionListener listener) {
        new Thread(() -> {
            VimeoVideo video;
            try {
                video = fetch(identifier, referrer);
            } catch (Exception ex) {
                listener.onFailure(ex);
                return;
            }
            listener.onSuccess(video);
        }).start();
    }

    private VimeoVideo fetch(String identifier, String referrer) throws Exception {
        if (identifier == null || !identifier.matches("\\d+"))
            throw new IllegalArgumentException("Invalid Vimeo video id: " + identifier);
        URL url = new URL(System.getProperty(BASE_URL_PROPERTY, "https://player.vimeo.com")
                + "/video/" + identifier + "/config");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (referrer != null)
                connection.setRequestProperty("Referer", referrer);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            JSONArray progressive;
            try (InputStream in = connection.getInputStream()) {
                progressive = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8))
                        .getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            }
            Map<String, String> streams = new HashMap<>();
            for (int i = 0; i < progressive.length(); i++) {
                JSONObject stream = progressive.getJSONObject(i);
                streams.put(stream.getString("quality"), stream.getString("url"));
            }
            return new VimeoVideo(streams);
        } finally {
            connection.disconnect();
        }
    }
}
