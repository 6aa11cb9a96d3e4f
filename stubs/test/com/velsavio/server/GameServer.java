/*
 * Stand-in for the game's server (not rebuilt here): the ranking, redeem-code, diamond,
 * cloud-save and QQ-group calls of InAppActivity, on 127.0.0.1:80, state in memory.
 * Redeem codes and the QQ group link come from server-data.json beside this file.
 */
package com.velsavio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

    private final HttpServer server;
    private final JSONObject data;
    /** ranking name -> items {name, score} */
    private final Map<String, List<JSONObject>> rankings = new HashMap<String, List<JSONObject>>();
    private final Set<String> usedCdkeys = new HashSet<String>();
    /** did -> diamonds */
    private final Map<String, Integer> diamonds = new HashMap<String, Integer>();
    /** did -> saved data */
    private final Map<String, JSONObject> userData = new HashMap<String, JSONObject>();

    public GameServer() throws IOException, JSONException {
        data = new JSONObject(new String(readAll(GameServer.class.getResourceAsStream("server-data.json")),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), params(exchange)).toString();
                } catch (JSONException e) {
                    answer = "{\"error\":\"500\",\"errmsg\":\"" + e.getMessage() + "\"}";
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer.startsWith("404") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized Object answer(String path, Map<String, String> p) throws JSONException {
        String did = p.get("did");
        if (path.equals("/ranking/multiitem/set")) {
            List<JSONObject> items = rankings.get(p.get("rname"));
            if (items == null) {
                items = new ArrayList<JSONObject>();
                rankings.put(p.get("rname"), items);
            }
            items.add(new JSONObject().put("name", p.get("iname")).put("score", Integer.parseInt(p.get("score"))));
            return new JSONObject().put("error", 0);
        }
        if (path.equals("/ranking/multiitem/list")) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            if (rankings.containsKey(p.get("rname"))) {
                items.addAll(rankings.get(p.get("rname")));
            }
            items.sort((a, b) -> b.optInt("score") - a.optInt("score"));
            JSONArray best = new JSONArray();
            for (int i = 0; i < items.size() && i < Integer.parseInt(p.get("count")); i++) {
                best.put(items.get(i));
            }
            return new JSONObject().put("error", 0).put("data", new JSONObject().put("items", best));
        }
        if (path.equals("/cdkey/cdkey/gain")) {
            String cdkey = p.get("cdkey");
            JSONObject cdkeys = data.getJSONObject("cdkeys");
            if (!cdkeys.has(cdkey)) {
                return new JSONObject().put("error", "1101").put("errmsg", "The cdkey does not exist.");
            }
            if (!usedCdkeys.add(cdkey)) {
                return new JSONObject().put("error", "1102").put("errmsg", "The cdkey has been gained.");
            }
            return new JSONObject().put("error", "0").put("data",
                    new JSONObject().put("gain", "1").put("rewards", cdkeys.getJSONArray(cdkey)));
        }
        if (path.equals("/usersignin/userinfo/goodlog")) {
            Integer now = diamonds.get(did);
            int after = (now == null ? Integer.parseInt(p.get("dim")) : now) + Integer.parseInt(p.get("val"));
            diamonds.put(did, after);
            return new JSONObject().put("error", "0").put("data", new JSONObject()
                    .put("user", new JSONObject().put("userdiamond", "" + after))
                    .put("goodinfo", new JSONObject().put("goodid", p.get("gid")))
                    .put("state", "0"));
        }
        if (path.equals("/usersignin/tool/postUserData")) {
            JSONObject saved = new JSONObject();
            for (String key : new String[] { "data", "ach", "sch", "hiscore", "global", "speedrun" }) {
                saved.put(key, p.get(key));
            }
            userData.put(did, saved);
            return new JSONObject().put("error", "0");
        }
        if (path.equals("/usersignin/tool/getUserData")) {
            if (!userData.containsKey(did)) {
                return new JSONObject().put("error", "1201").put("errmsg", "No data saved.");
            }
            return new JSONObject().put("error", "0").put("data", userData.get(did));
        }
        if (path.equals("/usersignin/tool/getQQGroupInfo")) {
            return new JSONObject().put("data",
                    new JSONObject().put("state", "1").put("strValue", data.getString("qqGroup")));
        }
        return "404 " + path;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String text : new String[] { query, body }) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
