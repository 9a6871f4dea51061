/*
 * Checks the page's HTTP commands end to end. Plain http-get and http-post run against a local
 * echo server and a closed port, and the game-api commands run against the game API server. Each
 * answer arrives as a Native._data statement named after the request's key.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class HttpTest extends AppTest {

    private HttpServer web;

    @After
    public void StopWeb() {
        if (web != null)
            web.stop(0);
    }

    // http-get/post hand the page the answer whole, apostrophes too, postData as form fields; a failure hands ''
    @Test
    public void HttpGetAndPost() throws Exception {
        // The echo handler answers a query with "q " plus the query, the query "e" with an empty
        // body, and a request with no query with its Content-Type and body.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", x -> {
            String q = x.getRequestURI().getRawQuery();
            byte[] b = (q == null ? x.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(x.getRequestBody().readAllBytes()) : q.equals("e") ? "" : "q " + q).getBytes();
            // A length of -1 sends no body, which is how the empty answer is produced.
            x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(b);
            }
        });
        web.start();
        String url = "http://localhost:" + web.getAddress().getPort() + "/";
        int closed;
        // Binds and then closes a socket to get a port that nothing listens on, for the failing
        // request.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        StartGame(null);
        Send("{'command':'http-post','key':'n','url':'" + url + "','postData':'x'}");
        // Sent with real double quotes because the URL holds an apostrophe, which Send would turn
        // into a quote.
        SendNative("{\"command\":\"http-get\",\"key\":\"g\",\"url\":\"" + url + "?a=1'\"}");
        Send("{'command':'http-post','key':'p','url':'" + url + "','postData':{'a':'1','b':'x y'}}");
        Send("{'command':'http-get','key':'e','url':'" + url + "?e'}");
        Send("{'command':'http-get','key':'f','url':'http://localhost:" + closed + "/'}");
        WaitFor(Js("Native._data['http_get_g'] = \"q a=1'\";"));
        // Form fields are URL-encoded, so the space in "x y" becomes "+", and the slash in the
        // content type appears escaped as \/ in the script.
        WaitFor(Js("Native._data['http_post_p'] = \"application\\/x-www-form-urlencoded a=1&b=x+y\";"));
        WaitFor(Js("Native._data['http_get_e'] = '';"));
        WaitFor(Js("Native._data['http_get_f'] = '';"));
        // postData that is not JSON fails once, and is not sent anyway
        assertEquals(1, loaded.stream().filter(u -> u.contains("http_post_n")).count());
        assertTrue(loaded.contains(Js("Native._data['http_post_n'] = '';")));
    }

    // game-api-http-get/post reach the game API server AES-encoded and are decoded for the page
    @Test
    public void GameApiGetAndPost() {
        StartGame(null);
        String url = server.GetUrl();
        Send("{'command':'game-api-http-get','key':'g','url':'" + url + "/top?n=5'}");
        SendNative("{\"command\":\"game-api-http-post\",\"key\":\"p\",\"url\":\"" + url + "/save\",\"postData\":{\"a\":\"b's\"}}");
        Send("{'command':'game-api-http-post','key':'f','url':'" + url + "/login','postData':'x'}");
        // The server's answers are decoded before they reach the page, so the page sees the query
        // for a GET and the JSON body for a POST.
        WaitFor(Js("Native._data['game_api_g'] = \"n=5\";"));
        WaitFor(Js("Native._data['game_api_p'] = \"{\\\"a\\\":\\\"b's\\\"}\";"));
        WaitFor(Js("Native._data['game_api_f'] = '';"));
    }
}
