/*
 * Checks how the favourite star on an institution's details screen reacts to each kind of toggle
 * answer. Once the details have loaded, every HttpRequest connection goes to a local server whose
 * status and body come from two fields, set before each click. Each row checks the expected star,
 * FavoriteCache and result code.
 */
package kg.mobileapps.baraktar.ui.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;

/**
 * ToggleFavorite's answers and what each does to the star, the cache and the result code, with a
 * fake server in place of https navigator.example.
 */
@RunWith(RobolectricTestRunner.class)
public class ToggleFavoriteTest {

    private HttpServer server;
    /**
     * Shared with the server's handler thread. Both are set just before each click and read when
     * the toggle request arrives; body is null until the first row.
     */
    private int code;
    private String body;

    @After
    public void tearDown() {
        // Puts HttpRequest back on its default connections, so later tests are not sent to this
        // stopped server.
        HttpRequest.setConnectionFactory(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theStarAndTheCacheFollowTheAnswerAndAFailureChangesNothing() throws Exception {
        Host.start();
        PreferenceHelper.setBackgroundCreated(true);
        PreferenceHelper.setAppId("app6-toggle");
        Intent intent = new Intent().putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, 101L);
        InstitutionDetailsActivity details = Host.launch(InstitutionDetailsActivity.class, intent);
        final TextView description = (TextView) details.findViewById(R.id.description);
        // The redirect is installed only after the details have loaded, because the fake server
        // answers every path with the current code and body, and body is still null here.
        Host.waitFor("the details", () -> description.length() > 0);
        answerToggles();

        View star = details.findViewById(R.id.favorite);
        // Only a 200 whose JSON status is "marked" gives a favourite. Non-JSON bodies and error
        // codes leave the previous state, while "{}" counts as unmarked.
        Object[][] answers = {
                // code, body, favourite (and star) after it, result code
                {200, "<html>not json</html>", false, 0},
                {500, "{\"status\":\"marked\"}", false, 0},
                {200, "{\"status\":\"marked\"}", true, 1},
                {404, "", true, 1},
                {200, "{\"status\":\"unmarked\"}", false, 1},
                {200, "{\"status\":\"marked\"}", true, 1},
                {200, "{}", false, 1}};
        for (Object[] answer : answers) {
            code = (Integer) answer[0];
            body = (String) answer[1];
            star.performClick();
            String what = answer[0] + " " + answer[1];
            Host.waitFor(what, () -> answer[2].equals(star.isSelected())
                    && answer[2].equals(FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, 101)));
            // The result becomes 1 at the first successful toggle and stays 1. The 404 and the
            // later rows never set it back to 0.
            assertEquals(what, answer[3], shadowOf(details).getResultCode());
        }
    }

    /** Sends HttpRequest's connections to a local server that gives the current code and body. */
    private void answerToggles() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // For the empty 404 body, -1 makes HttpServer send no body; 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                // getFile keeps the path and query, so only the scheme, host and port change.
                // NO_PROXY bypasses any proxy set in the JVM's properties.
                URL local = new URL("http", "127.0.0.1", server.getAddress().getPort(), url.getFile());
                return (HttpURLConnection) local.openConnection(Proxy.NO_PROXY);
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                // The requested proxy is ignored, so these connections also reach the local
                // server.
                return create(url);
            }
        });
    }
}
