/* Stand-in for the game's token-verify server. */
package com.zenvoza.usdk.server;

import android.net.Uri;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;

import org.json.JSONObject;

public class TokenVerifyServer {

    public static HttpServer start(String url) throws Exception {
        Uri uri = Uri.parse(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            Uri form = Uri.parse("?" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            Map<String, Object> answer = Map.of("success", true, "uSdkToken", UUID.randomUUID().toString(),
                    "uSdkUniqueKey", "uk_" + form.getQueryParameter("userid"));
            for (String key : List.of("username", "logintime", "sign")) {
                if (TextUtils.isEmpty(form.getQueryParameter(key))) {
                    answer = Map.of("success", false, "respMsg", "Missing " + key);
                }
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new JSONObject(answer).toString().getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        return server;
    }
}
