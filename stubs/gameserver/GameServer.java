// Stands in for Adelica's PHP game server (the ws_*.php scripts under ApiURL, media files under MediaURL) and for the
// dpakit settings server (ws_getAppSettings.php), neither of which can be had. Plain in-memory game seeded from
// stubs/gameserver/data.json.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class GameServer {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private final HttpServer http;
    private final String base;
    private final JsonObject data;
    private final JsonArray users, questions, messages, clans, matches = new JsonArray(), chats = new JsonArray(),
            clanChats = new JsonArray(), wars = new JsonArray(), tournaments = new JsonArray(), results = new JsonArray(),
            inbox = new JsonArray();
    private final Set<String> paid = new HashSet<>();
    private final Random random = new Random();
    private long next = 1000;
    public volatile boolean maintenanceBreak;
    /** A script (e.g. "ws_getUserTurn.php") that answers with an error status, as a failing server would. */
    public volatile String failing = "";

    private GameServer() throws IOException {
        // Binds to loopback on a port picked when the server starts, so `base` and every URL
        // handed to the app are known only after this line.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get("stubs/gameserver/data.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{media}", base + "media/").replace("{png}", PNG)).getAsJsonObject();
        users = data.getAsJsonArray("users");
        questions = data.getAsJsonArray("questions");
        messages = data.getAsJsonArray("messages");
        clans = data.getAsJsonArray("clans");
        for (JsonElement u : users) fill(u.getAsJsonObject());
        for (JsonElement p : data.getAsJsonArray("predictions")) {
            JsonObject o = p.getAsJsonObject();
            // Seed prediction times are stored as "+N" second offsets and become dates counted
            // from when this stub starts, not fixed calendar dates.
            String t = date(System.currentTimeMillis() + Long.parseLong(o.get("game_time").getAsString().replace("+", "")) * 1000);
            o.addProperty("game_time", t);
            o.addProperty("p_game_time", t);
        }
        http.createContext("/", this::handle);
    }

    public static GameServer start() throws IOException {
        GameServer s = new GameServer();
        s.http.start();
        return s;
    }

    public String settingsUrl() {
        return base + "settings/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Marks a market purchase token as paid, so ws_VerifyPurchese.php accepts it. */
    public synchronized void pay(String purchaseToken) {
        paid.add(purchaseToken);
    }

    /** What ws_handleInbox.php has received (reports and comments). */
    public synchronized JsonArray inbox() {
        return inbox.deepCopy();
    }

    /** Changes a user's stored number, as the user's other sessions of the game would. */
    public synchronized void change(long id, String key, int value) {
        find(users, "id", id).addProperty(key, value);
    }

    /** Changes a number of the game data (ws_loadGameData.php), as the server's operators would. */
    public synchronized void gameData(String key, int value) {
        data.getAsJsonObject("gameData").addProperty(key, value);
    }

    /** Sets how many rounds a match lasts, as the server's operators would. */
    public synchronized void matchRounds(int rounds) {
        data.addProperty("matchRounds", rounds);
    }

    /** Changes a number of a challenge (ws_getChallengeData.php), as the server's operators would. */
    public synchronized void changeChallenge(long id, String key, int value) {
        find(data.getAsJsonArray("challenges"), "id", id).addProperty(key, value);
    }

    /** Changes a number of an achievement (ws_getAchievements.php), as the server's operators would. */
    public synchronized void changeAchievement(long id, String key, int value) {
        find(data.getAsJsonArray("achievements"), "id", id).addProperty(key, value);
    }

    /** Sends a user a message of the given type, as the server's operators would. */
    public synchronized void send(int type, long receiver, String subject) {
        message(type, 0, receiver, subject, "", "");
    }

    /** The stored MainInfo of a user, as the app would read it. */
    public synchronized JsonObject user(long id) {
        JsonObject u = find(users, "id", id);
        return u == null ? null : mainInfo(u);
    }

    /** A user's clan id and role in it, as stored. */
    public synchronized long[] clanOf(long id) {
        JsonObject u = find(users, "id", id);
        return new long[]{i(u, "_clan"), i(u, "_member_roll")};
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        // Every path under media/ gets the same embedded PNG, whatever file is asked for, unlike
        // MediaURL, which serves the named media file.
        if (path.startsWith("/media/")) {
            out = Base64.getDecoder().decode(PNG);
            type = "image/png";
        } else if (path.endsWith("ws_getAppSettings.php")) {
            out = new Gson().toJson(o("apiURL", base + "api/", "mediaURL", base + "media/", "maintenanceBreak", maintenanceBreak))
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            Object res;
            try {
                // A script named in `failing`, or any exception thrown while answering, ends in a
                // bare 500 with no body.
                res = path.endsWith("/" + failing) ? null : api(path.substring(path.lastIndexOf('/') + 1), JsonParser.parseString(body.size() == 0 ? "{}" : body.toString("UTF-8")).getAsJsonObject());
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = null;
            }
            if (res == null) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            if (res instanceof String) type = "text/plain; charset=utf-8";
            out = (res instanceof String ? (String) res : new Gson().toJson((JsonElement) res)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object api(String file, JsonObject body) {
        String mode = s(body, "mode");
        long uid = body.has("userid") ? l(body, "userid") : body.has("user_id") ? l(body, "user_id") : l(body, "userId");
        JsonObject u = find(users, "id", uid);
        switch (file) {
            case "ws_getOnlineTime.php":
                return String.valueOf(System.currentTimeMillis() / 1000);
            case "ws_loadGameData.php":
                return ok(data.get("gameData"));
            case "ws_getSettings.php":
                return ok(data.get("settings"));
            case "ws_getGameRewards.php":
                return ok(data.getAsJsonObject("gameData").get("gameRewards"));
            case "ws_getGameTypes.php":
                return ok(data.getAsJsonObject("gameData").get("gameTypes"));
            case "ws_getTuterial.php": {
                JsonArray r = new JsonArray();
                JsonArray texts = data.getAsJsonObject("tutorials").getAsJsonArray(mode);
                for (int i = 0; texts != null && i < texts.size(); i++)
                    r.add(o("id", i + 1, "desc_text", texts.get(i).getAsString(), "key_title", s(data.getAsJsonObject("tutorialTitles"), mode)));
                return ok(r);
            }
            case "ws_reSyncGameData.php": {
                JsonObject r = o("matchTypes", new JsonArray(), "chargeTypes", new JsonArray(), "stadiumData", new JsonArray());
                for (JsonElement part : JsonParser.parseString(s(body, "GamehData")).getAsJsonArray())
                    for (String k : part.getAsJsonObject().keySet())
                        r.getAsJsonArray(Character.toLowerCase(k.charAt(0)) + k.substring(1)).addAll(images(part.getAsJsonObject().getAsJsonArray(k)));
                return r;
            }
            case "ws_reSyncShop.php":
                return images(JsonParser.parseString(s(body, "shopData")).getAsJsonArray());
            case "ws_getUserInfo.php":
                return userInfo(mode, body, u);
            case "ws_updtUser.php":
                return updtUser(mode, body, u);
            case "ws_handleDailyReward.php": {
                JsonObject prize = o("gold", gift("video"), "money", 0, "gem", 0, "freeze", 0, "bomb", 0);
                if (mode.equals("GetWinDrawGift")) {
                    JsonObject m = find(matches, "id", l(body, "match_id"));
                    String side = i(m, "player1_id") == uid ? "1" : "2";
                    if (i(m, "_gift" + side) == 0) {
                        boolean draw = i(m, "player1_result") == i(m, "player2_result");
                        prize.addProperty("gold", i(reward(draw ? 2 : 1), "coin"));
                        m.addProperty("_gift" + side, 1);
                    } else prize.addProperty("gold", 0);
                } else u.addProperty("next_video_prize", date(System.currentTimeMillis() + i(data, "videoCooldownSeconds") * 1000L));
                add(u, "coins", i(prize, "gold"));
                u.add("_reward", prize);
                return userModel(u, "OK");
            }
            case "ws_UpdateGameResult.php":
                return gameResult(mode, body, u);
            case "ws_getMatchData.php":
                return matchData(find(matches, "id", l(body, "matchid")));
            case "ws_getMatchListData.php": {
                JsonArray r = new JsonArray();
                for (JsonElement e : matches) {
                    JsonObject m = e.getAsJsonObject();
                    if ((i(m, "player1_id") == uid || i(m, "player2_id") == uid) && (i(m, "status") >= 2) == mode.equals("FINISHED_GAMES"))
                        r.add(matchListItem(m, uid));
                }
                return ok(reverse(r));
            }
            case "ws_getUserTurn.php": {
                JsonObject m = find(matches, "id", l(body, "match_id"));
                return turnOf(m) == uid ? s(u, "pushe_id") : "NOT_USER_TURN";
            }
            case "ws_getQuestionData.php": {
                String last = s(body, "last_questions");
                JsonArray r = new JsonArray();
                if (!last.isEmpty()) {
                    for (String id : last.split(",")) r.add(question(find(questions, "id", Long.parseLong(id.trim()))));
                    return ok(r);
                }
                return ok(randomQuestions(4, (int) l(body, "category")));
            }
            case "ws_handleChallengeQuestion.php":
                return ok(randomQuestions(10, 0));
            case "ws_handleCheats.php": {
                String t = s(body, "cheat_type");
                if (t.startsWith("WAR_")) {
                    JsonObject me = warMember(activeWar(i(u, "_clan")), uid);
                    if (me != null) add(me, t.equals("WAR_FREEZE") ? "_freeze" : "_bomb", 1);
                    return "OK";
                }
                String k = t.equals("FREEZE") ? "freeze" : "bomb";
                JsonObject st = data.getAsJsonObject("settings");
                if (i(u, k) > 0) add(u, k, -1);
                else if (!pay(u, i(st, k + "_price_type"), i(st, k + "_price"))) return "NOT_ENOUGH_RESOURCE";
                return "OK";
            }
            case "ws_handleMatchChat.php": {
                long matchId = l(body, "match_id");
                if (mode.equals("INSERT_CHAT")) {
                    JsonObject st = find(data.getAsJsonArray("stickers"), "id", l(body, "sticker_id"));
                    chats.add(o("id", next++, "sticker_id", i(st, "id"), "user_id", uid, "match_id", matchId, "due_date", date(System.currentTimeMillis()),
                            "sticker_title", s(st, "title"), "sticker_image", s(st, "image_path"), "sticker_type", i(st, "sicker_type")));
                }
                JsonArray r = new JsonArray();
                for (JsonElement e : chats) {
                    JsonObject c = e.getAsJsonObject();
                    if (i(c, "match_id") != matchId) continue;
                    JsonObject x = c.deepCopy(), w = find(users, "id", i(c, "user_id"));
                    int t = Math.min(Math.max(i(c, "sticker_type"), 1), 3);
                    x.addProperty("username", s(w, "username"));
                    x.addProperty("avatar", s(w, "avatar"));
                    x.addProperty("pushe_id", s(w, "pushe_id"));
                    x.addProperty("view_type", i(c, "user_id") == uid ? t : t * 10);
                    r.add(x);
                }
                return ok(r);
            }
            case "ws_getStickers.php": {
                JsonArray r = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("stickers"))
                    if (s(body, "sticker_type").isEmpty() || s(e.getAsJsonObject(), "sicker_type").equals(s(body, "sticker_type"))) r.add(e);
                return ok(r);
            }
            case "ws_loadShop.php":
            case "ws_getShopPage.php": {
                JsonArray shop = data.getAsJsonArray("shop").deepCopy();
                for (JsonElement row : shop)
                    for (JsonElement it : row.getAsJsonObject().getAsJsonArray("items"))
                        if (i(it.getAsJsonObject(), "type") == 3 && u != null)
                            for (JsonElement id : arr(u, "_items")) {
                                JsonObject a = award(id.getAsLong()).deepCopy();
                                a.addProperty("price", 0);
                                a.addProperty("price_type", 0);
                                it.getAsJsonObject().getAsJsonArray("package_awards").add(a);
                            }
                return ok(shop);
            }
            case "ws_handleCoins.php": {
                JsonObject a = award(l(body, "item_id"));
                boolean owned = arr(u, "_items").contains(new JsonPrimitive(i(a, "id")));
                if (!owned && !pay(u, i(a, "price_type"), i(a, "price"))) return "NOT_ENOUGH_RESOURCE";
                grant(u, a);
                return "OK";
            }
            case "ws_handlePackages.php": {
                JsonObject p = shopItem(l(body, "package_id"));
                if (arr(u, "_packages").contains(new JsonPrimitive(i(p, "id")))) return "PACKAGE_CLAIMED_BEFORE";
                if (!pay(u, i(p, "price_type"), i(p, "price"))) return "NOT_ENOUGH_RESOURCE";
                for (JsonElement a : p.getAsJsonArray("package_awards")) grant(u, a.getAsJsonObject());
                if (i(p, "price_type") == 0) arr(u, "_packages").add(i(p, "id"));
                return "OK";
            }
            case "ws_VerifyPurchese.php": {
                String token = s(body, "purchaseToken");
                // No market is asked here. Only a token passed to pay() verifies, and only once,
                // since remove() takes it out of the set.
                if (u == null || !paid.remove(token))
                    return o("status", 0, "message", "NOT_VERIFIED", "response", o("purchaseState", 1));
                long pid = Long.parseLong(s(body, "productId").replaceAll("\\D", ""));
                if (s(body, "purchaseType").equals("item")) grant(u, award(pid));
                else for (JsonElement a : shopItem(pid).getAsJsonArray("package_awards")) grant(u, a.getAsJsonObject());
                return o("status", 1, "message", "OK", "response", o("consumptionState", 0, "purchaseState", 0, "kind", s(body, "purchaseType"),
                        "developerPayload", s(body, "developerPayload"), "purchaseTime", System.currentTimeMillis()));
            }
            case "ws_setExtraGames.php": {
                JsonObject c = find(data.getAsJsonObject("gameData").getAsJsonArray("gameCharge"), "id", l(body, "charge_id"));
                if (!pay(u, i(c, "price_type"), i(c, "price"))) return "NOT_ENOUGH_RESOURCE";
                int amount = Integer.parseInt(s(c, "charge_title"));
                if (i(c, "charge_type") == 1) {
                    u.addProperty("finish_extra_time", date(System.currentTimeMillis() + amount * 60000L));
                    u.addProperty("extra_type", i(c, "id"));
                } else add(u, "extra_games", amount);
                return "TRANSACTION_COMPELETE";
            }
            case "ws_handleFriends.php":
                return friends(mode, body);
            case "ws_getFriendList.php": {
                JsonArray r = new JsonArray();
                for (JsonElement f : arr(u, "_friends")) r.add(friendItem(find(users, "id", f.getAsLong()), 0));
                return ok(r);
            }
            case "ws_getLeaderBoard.php":
                return ok(leaderboard(mode));
            case "ws_handleRewardCode.php": {
                JsonObject codes = data.getAsJsonObject("rewardCodes");
                String code = s(body, "code").toUpperCase();
                if (!codes.has(code) || arr(u, "_codes").contains(new JsonPrimitive(code))) return o("status", "CODE_NOT_VALID");
                arr(u, "_codes").add(code);
                JsonObject a = award(codes.get(code).getAsLong());
                grant(u, a);
                return ok(a);
            }
            case "ws_handlePredictions.php": {
                JsonArray r = new JsonArray();
                if (mode.equals("SET_PREDICTION")) {
                    JsonObject game = find(data.getAsJsonArray("predictions"), "id", l(body, "game_id"));
                    if (i(game, "status") == 0)
                        arr(u, "_predictions").add(o("id", i(game, "id"), "home_prediction", l(body, "home_prediction"), "away_prediction", l(body, "away_prediction")));
                    mode = "GET_TODAY_GAMES";
                }
                if (mode.equals("LEADERBOARD")) {
                    JsonObject res = ok(leaderboard("PREDICTION_MONTHLY"));
                    res.addProperty("user_pts", i(data.getAsJsonObject("predictionPoints"), String.valueOf(uid)));
                    return res;
                }
                for (JsonElement e : data.getAsJsonArray("predictions"))
                    if ((i(e.getAsJsonObject(), "status") == 0) == mode.equals("GET_TODAY_GAMES")) {
                        JsonObject x = e.getAsJsonObject().deepCopy();
                        for (JsonElement mine : arr(u, "_predictions"))
                            if (i(mine.getAsJsonObject(), "id") == i(x, "id"))
                                for (String k : new String[]{"home_prediction", "away_prediction"}) x.add(k, mine.getAsJsonObject().get(k));
                        r.add(x);
                    }
                return ok(r);
            }
            case "ws_HandleMessages.php":
                return messages(mode, body, uid);
            case "ws_handleInbox.php":
                inbox.add(body);
                return "OK";
            case "ws_getAchievements.php":
                return ok(achievements(u));
            case "ws_updateAchievements.php": {
                for (JsonElement e : achievements(u)) {
                    JsonObject a = e.getAsJsonObject();
                    if (i(a, "id") != l(body, "achievement_id")) continue;
                    if (i(a, "is_claimed") == 1 || i(a, "progress") < i(a, "max_point")) return "NOT_COMPLETED";
                    arr(u, "_claimed").add(i(a, "id"));
                    add(u, "coins", i(a, "coin_reward"));
                    add(u, "cashs", i(a, "cash_reward"));
                    xp(u, i(a, "level_gain_reward"));
                    return "OK";
                }
                return "NOT_COMPLETED";
            }
            case "ws_handleQuestionFactory.php":
                return questionFactory(mode, body, uid);
            case "ws_handleRecheckQuestion.php":
                return recheck(mode, body, uid);
            case "ws_getChallengeData.php": {
                if (mode.equals("START_CHALLENGE")) {
                    JsonObject fee = prize(find(data.getAsJsonArray("challenges"), "id", l(body, "challenge_id")).getAsJsonObject("entrance"));
                    if (i(u, "coins") < i(fee, "gold") || i(u, "cashs") < i(fee, "money") || i(u, "gem") < i(fee, "gem")) return "NOT_ENOUGH_RESOURCE";
                    add(u, "coins", -i(fee, "gold"));
                    add(u, "cashs", -i(fee, "money"));
                    add(u, "gem", -i(fee, "gem"));
                    return "RESOURCE_AVAILAIBILE";
                }
                JsonArray r = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("challenges")) r.add(challenge(e.getAsJsonObject()));
                return ok(r);
            }
            case "ws_handleTournaments.php":
                return tournament(mode, body, u);
            case "ws_handleClan.php":
                return clan(mode, body, u);
            default:
                return "OK";
        }
    }

    // ---- users

    private void fill(JsonObject u) {
        JsonObject nu = data.getAsJsonObject("newUser");
        for (String k : nu.keySet()) if (!u.has(k)) u.add(k, nu.get(k));
        String past = date(0);
        Object[] defaults = {"ref_id", "#" + Long.toString(1000 + i(u, "id"), 36).toUpperCase(), "username", "", "email", "",
                "win_count", 0, "draw_count", 0, "lose_count", 0, "clean_sheet_count", 0, "six_on_row_count", 0, "max_point", 0,
                "max_wins_count", 0, "max_points_gain", 0, "stadium_base64", "", "stadium_icon", "", "status", 1, "extra_games", 0,
                "extra_type", 0, "finish_extra_time", past, "video", 3, "next_watch_video", past, "next_video_prize", past,
                "one_signal_id", "", "pushe_id", "", "_password", "", "_clan", 0, "_member_roll", 0};
        for (int k = 0; k < defaults.length; k += 2) if (!u.has((String) defaults[k])) put(u, (String) defaults[k], defaults[k + 1]);
        if (!u.has("_clan") || i(u, "_clan") == 0)
            for (JsonElement c : clans)
                for (JsonElement m : c.getAsJsonObject().getAsJsonArray("_members"))
                    if (i(m.getAsJsonObject(), "user_id") == i(u, "id")) {
                        u.addProperty("_clan", i(c.getAsJsonObject(), "id"));
                        u.addProperty("_member_roll", i(m.getAsJsonObject(), "member_roll"));
                    }
    }

    private JsonObject newUser(String name, String email) {
        JsonObject u = o("id", next++, "username", name, "email", email);
        fill(u);
        users.add(u);
        return u;
    }

    private JsonObject mainInfo(JsonObject u) {
        JsonObject r = new JsonObject();
        for (String k : u.keySet()) if (!k.startsWith("_")) r.add(k, u.get(k));
        int league = 0;
        JsonArray leagues = data.getAsJsonObject("gameData").getAsJsonArray("gameLeagues");
        for (int k = 0; k < leagues.size(); k++) if (i(u, "cups") >= i(leagues.get(k).getAsJsonObject(), "min_cup")) league = k;
        r.addProperty("league_id", league);
        return r;
    }

    private JsonObject userModel(JsonObject u, String status) {
        if (u == null) {
            u = o("id", 0);
            fill(u);
        }
        if (i(u, "video") == 0 && u.has("_video_at") && u.get("_video_at").getAsLong() < System.currentTimeMillis()) u.addProperty("video", 3);
        JsonObject rew = u.has("_reward") ? u.getAsJsonObject("_reward") : o("gold", 0, "money", 0, "gem", 0, "freeze", 0, "bomb", 0);
        int ach = 0, nots = 0, all = 0;
        for (JsonElement a : achievements(u))
            if (i(a.getAsJsonObject(), "is_claimed") == 0 && i(a.getAsJsonObject(), "progress") >= i(a.getAsJsonObject(), "max_point")) ach++;
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "option_field").equals("SEND_TO_ALL")) {
                if (!arr(u, "_read").contains(m.get("id"))) all++;
            } else if (i(m, "reciver_id") == i(u, "id") && i(m, "status") == 0) nots++;
        }
        JsonObject clan = find(clans, "id", i(u, "_clan"));
        JsonObject caln = o("clanid", 0, "clan_title", "", "clan_status", "", "clan_type", "1", "require_trophy", "0", "caln_logo", "",
                "clan_point", 0, "member_roll", 0, "clan_roll", "", "clanMembers", new JsonArray());
        if (clan != null) {
            JsonObject c = clanItem(clan);
            caln = o("clanid", i(c, "id"), "clan_title", s(c, "title"), "clan_status", s(c, "clan_status"), "clan_type", s(c, "clan_type"),
                    "require_trophy", s(c, "require_trophy"), "caln_logo", s(c, "caln_logo"), "clan_point", i(c, "clan_point"),
                    "member_roll", i(u, "_member_roll"), "clan_roll", roll(i(u, "_member_roll")), "clanMembers", c.get("clanMembers"));
        }
        return o("status", status, "response", o("mainInfo", mainInfo(u), "favoriteteams", arr(u, "_favoriteteams"),
                "nots_achv", o("ach_count", ach, "not_count", nots, "all_nots", all), "reward_data", rew, "calnData", caln));
    }

    private Object userInfo(String mode, JsonObject body, JsonObject u) {
        switch (mode) {
            case "GetByEmail":
                for (JsonElement e : users) {
                    JsonObject w = e.getAsJsonObject();
                    if ((s(body, "email").equalsIgnoreCase(s(w, "email")) || s(body, "email").equals(s(w, "username")))
                            && !s(w, "_password").isEmpty() && s(w, "_password").equals(s(body, "password")))
                        return userModel(w, "OK");
                }
                return userModel(null, "PASSWORD_NOT_VALID");
            case "GoogleSignIn": {
                for (JsonElement e : users)
                    if (s(body, "email").equalsIgnoreCase(s(e.getAsJsonObject(), "email"))) return userModel(e.getAsJsonObject(), "OK");
                JsonObject w = newUser(s(body, "email").replaceAll("@.*", ""), s(body, "email"));
                w.addProperty("status", 2);
                return userModel(w, "NEW_USER");
            }
            case "GetByRefID": {
                JsonArray r = new JsonArray();
                String ref = s(body, "ref_id").replace("#", "").trim().toUpperCase();
                for (JsonElement e : users) {
                    JsonObject w = e.getAsJsonObject();
                    if (!ref.isEmpty() && (s(w, "ref_id").toUpperCase().contains(ref) || s(w, "username").toUpperCase().contains(ref))) {
                        JsonObject m = mainInfo(w);
                        r.add(o("id", i(m, "id"), "username", s(m, "username"), "ref_id", s(m, "ref_id"), "avatar", s(m, "avatar"),
                                "badge_name", s(m, "badge_name"), "league_id", i(m, "league_id"), "cups", i(m, "cups")));
                    }
                }
                return ok(r);
            }
            default:
                return userModel(u, "OK");
        }
    }

    private Object updtUser(String mode, JsonObject body, JsonObject u) {
        switch (mode) {
            case "NewUser":
                return userModel(newUser(s(body, "guestName"), ""), "NEW_USER");
            case "SignUp":
                for (JsonElement e : users)
                    if (e.getAsJsonObject() != u && s(e.getAsJsonObject(), "username").equalsIgnoreCase(s(body, "UserName")))
                        return userModel(u, "USERNAME_NOT_VALID");
                if (s(body, "UserName").isEmpty()) return userModel(u, "USERNAME_NOT_VALID");
                u.addProperty("username", s(body, "UserName"));
                u.addProperty("_password", s(body, "Password"));
                if (i(u, "status") != 2) add(u, "coins", gift("sign_up"));
                u.addProperty("status", 2);
                for (JsonElement e : users) {
                    JsonObject w = e.getAsJsonObject();
                    if (w != u && !s(body, "RefCode").isEmpty() && s(w, "ref_id").replace("#", "").equalsIgnoreCase(s(body, "RefCode").replace("#", ""))) {
                        add(w, "coins", gift("invite_friend"));
                        add(u, "coins", gift("invited_user"));
                    }
                }
                return userModel(u, "OK");
            case "AddEmail":
                if (s(u, "email").equalsIgnoreCase(s(body, "email"))) return userModel(u, "EMAIL_CONNECTED_BEFORE");
                for (JsonElement e : users)
                    if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(s(body, "email"))) return userModel(u, "EMAIL_IS_EXISTS");
                u.addProperty("email", s(body, "email"));
                add(u, "coins", gift("google_sign_in"));
                return userModel(u, "OK");
            case "USER_SUPPORTS":
            case "JOIN_INSTAGRAM": {
                String flag = "_" + mode;
                if (u.has(flag)) return userModel(u, "USER_SUPPORTS_BEFORE");
                u.addProperty(flag, 1);
                add(u, "coins", gift(mode.equals("USER_SUPPORTS") ? "comment" : "instagram"));
                return userModel(u, "USER_SUPPORTS_US");
            }
            case "VIDEO_VIEW": // video = views left now (the gift list's triple ad); the last one starts the cooldown
                if (i(u, "video") > 0) add(u, "video", -1);
                add(u, "coins", gift("video"));
                if (i(u, "video") == 0) {
                    u.addProperty("_video_at", System.currentTimeMillis() + i(data, "videoCooldownSeconds") * 1000L);
                    u.addProperty("next_watch_video", date(u.get("_video_at").getAsLong()));
                }
                return userModel(u, "OK");
            case "GET_EXTRA_GAME":
                add(u, "extra_games", 1);
                return userModel(u, "OK");
            case "PusheID":
                u.addProperty("pushe_id", s(body, "pushe_id"));
                return "OK";
            default:
                return userModel(u, "OK");
        }
    }

    private int gift(String key) {
        return i(data.getAsJsonObject("gameData").getAsJsonObject("giftRewards"), key);
    }

    private boolean pay(JsonObject u, int priceType, int price) {
        if (priceType == 0 || price == 0) return true;
        String k = priceType == 2 ? "coins" : priceType == 3 ? "cashs" : null;
        if (k == null || i(u, k) < price) return false;
        add(u, k, -price);
        return true;
    }

    private void grant(JsonObject u, JsonObject a) {
        String file = s(a, "image_path").replaceAll(".*/", "");
        switch (i(a, "type")) {
            case 1: add(u, "coins", i(a, "qty")); return;
            case 2: add(u, "cashs", i(a, "qty")); return;
            case 3: u.addProperty("avatar", file); break;
            case 4: u.addProperty("badge_name", file); break;
            case 5: u.addProperty("stadium", file.replaceAll("\\..*", "")); break;
        }
        if (!arr(u, "_items").contains(new JsonPrimitive(i(a, "id")))) arr(u, "_items").add(i(a, "id"));
    }

    private void xp(JsonObject u, int xp) {
        add(u, "level_gains", xp);
        for (JsonElement e : data.getAsJsonObject("gameData").getAsJsonArray("userXps")) {
            JsonObject x = e.getAsJsonObject();
            if (i(x, "level") == i(u, "level") && i(u, "level_gains") >= i(x, "xp")) {
                add(u, "level_gains", -i(x, "xp"));
                add(u, "level", 1);
            }
        }
    }

    private JsonArray achievements(JsonObject u) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("achievements")) {
            JsonObject a = new JsonObject();
            for (String k : e.getAsJsonObject().keySet()) if (!k.startsWith("_")) a.add(k, e.getAsJsonObject().get(k));
            a.addProperty("progress", u == null ? 0 : Math.min(i(u, s(e.getAsJsonObject(), "_stat")), i(a, "max_point")));
            a.addProperty("is_claimed", u != null && arr(u, "_claimed").contains(a.get("id")) ? 1 : 0);
            r.add(a);
        }
        return r;
    }

    private JsonObject friendItem(JsonObject w, int viewType) {
        JsonObject m = mainInfo(w);
        return o("id", i(m, "id"), "friend_id", i(m, "id"), "username", s(m, "username"), "avatar", s(m, "avatar"),
                "badge_name", s(m, "badge_name"), "league_id", i(m, "league_id"), "view_type", viewType, "cups", i(m, "cups"),
                "coins", i(m, "coins"), "gem", i(m, "gem"), "score", 0, "cashs", i(m, "cashs"));
    }

    // ---- matches

    private Object gameResult(String mode, JsonObject body, JsonObject u) {
        switch (mode) {
            case "START_RANDOM_GAME":
            case "START_FRIENDLY_GAME": {
                long uid = i(u, "id");
                JsonObject opp = null;
                if (mode.equals("START_FRIENDLY_GAME")) {
                    opp = find(users, "id", l(body, "friendid"));
                    for (JsonElement e : matches) {
                        JsonObject m = e.getAsJsonObject();
                        if (i(m, "status") < 2 && (i(m, "player1_id") == uid && i(m, "player2_id") == i(opp, "id")
                                || i(m, "player2_id") == uid && i(m, "player1_id") == i(opp, "id"))) return "UNFINISHED_MATCH";
                    }
                }
                int open = 0;
                for (JsonElement e : matches) {
                    JsonObject m = e.getAsJsonObject();
                    if (i(m, "status") < 2 && (i(m, "player1_id") == uid || i(m, "player2_id") == uid)) open++;
                }
                boolean unlimited = false;
                try {
                    unlimited = fmt().parse(s(u, "finish_extra_time")).getTime() > System.currentTimeMillis();
                } catch (java.text.ParseException ignored) {
                }
                if (!unlimited && open >= i(data, "freeGames")) {
                    if (i(u, "extra_games") <= 0) return "GAME_NOT_AVAILABILE";
                    add(u, "extra_games", -1);
                }
                if (opp == null) {
                    List<JsonObject> others = new ArrayList<>();
                    for (JsonElement e : users) if (i(e.getAsJsonObject(), "id") != uid) others.add(e.getAsJsonObject());
                    opp = others.get(random.nextInt(others.size()));
                }
                long id = next++;
                matches.add(o("id", id, "player1_id", uid, "player2_id", i(opp, "id"), "player1_result", 0, "player2_result", 0,
                        "status", 0, "game_type", 0, "gift_achieved", 0, "p_game_start", date(System.currentTimeMillis()), "_rounds", new JsonArray()));
                return String.valueOf(id);
            }
            case "INS_NEW_GAME": {
                JsonObject m = find(matches, "id", l(body, "match_id"));
                JsonObject t = find(data.getAsJsonObject("gameData").getAsJsonArray("gameTypes"), "id", l(body, "game_type"));
                m.getAsJsonArray("_rounds").add(o("id", next++, "game_type", i(t, "id"), "game_type_name", s(t, "title"),
                        "player1_result", 0, "player2_result", 0, "type", 0, "last_questions", ""));
                m.addProperty("status", 1);
                return "OK";
            }
            case "UPDT_GAME_RESULT": {
                JsonObject m = find(matches, "id", l(body, "match_id"));
                JsonArray rounds = m.getAsJsonArray("_rounds");
                if (rounds.size() == 0) gameResult("INS_NEW_GAME", o("match_id", l(body, "match_id"), "game_type", l(body, "game_type")), u);
                JsonObject r = rounds.get(rounds.size() - 1).getAsJsonObject();
                String p = s(body, "is_home").equals("true") ? "player1" : "player2";
                for (JsonElement e : rounds)
                    if (e.getAsJsonObject().has(p + "_result_sheet") && s(e.getAsJsonObject(), "last_questions").equals(s(body, "last_questions"))) return "OK";
                if (r.has(p + "_result_sheet")) return "OK";
                JsonObject sheet = new JsonObject();
                JsonElement se = body.get(p + "_result_sheet");
                JsonObject sent = se.isJsonObject() ? se.getAsJsonObject() : JsonParser.parseString(se.getAsString()).getAsJsonObject();
                for (String k : sent.keySet()) sheet.addProperty(k, sent.get(k).getAsString());
                r.add(p + "_result_sheet", sheet);
                r.addProperty(p + "_result", l(body, p + "_result"));
                if (s(r, "last_questions").isEmpty()) r.addProperty("last_questions", s(body, "last_questions"));
                add(m, p + "_result", (int) l(body, p + "_result"));
                if (rounds.size() >= i(data, "matchRounds") && r.has("player1_result_sheet") && r.has("player2_result_sheet")) {
                    m.addProperty("status", 2);
                    int r1 = i(m, "player1_result"), r2 = i(m, "player2_result");
                    finish(m, r1 == r2 ? 2 : r1 < r2 ? 3 : r2 == 0 ? 0 : 1, r1 == r2 ? 2 : r2 < r1 ? 3 : r1 == 0 ? 0 : 1);
                }
                return "OK";
            }
            case "UPDT_GAME_DEFER": {
                JsonObject m = find(matches, "id", l(body, "match_id"));
                boolean p1 = i(m, "player1_id") == l(body, "player_id");
                m.addProperty("status", 3);
                m.addProperty("player1_result", p1 ? 0 : 3);
                m.addProperty("player2_result", p1 ? 3 : 0);
                finish(m, -1, -1);
                return "OK";
            }
            case "UPDT_CHALLENGE_RESULT":
                add(u, "coins", (int) l(body, "coin_reward"));
                add(u, "cashs", (int) l(body, "cash_reward"));
                results.add(o("challenge_id", l(body, "challenge_id"), "user_id", i(u, "id"), "coins", l(body, "coin_reward"), "cashs", l(body, "cash_reward")));
                return "OK";
            case "UPDT_TOURNAMENT_RESULT": {
                JsonObject t = find(tournaments, "id", l(body, "tournament_id"));
                JsonObject me = find(t.getAsJsonArray("_players"), "player_id", i(u, "id"));
                me.addProperty("score", l(body, "score"));
                me.addProperty("time", l(body, "time"));
                me.addProperty("finished", 1);
                boolean all = i(t, "status") == 2;
                for (JsonElement e : t.getAsJsonArray("_players")) all &= i(e.getAsJsonObject(), "finished") == 1;
                if (all) gradeTournament(t);
                return "OK";
            }
            case "UPDT_WAR_RESULT": {
                JsonObject w = find(wars, "id", l(body, "war_id"));
                JsonObject me = warMember(w, i(u, "id"));
                if (me != null && i(w, "status") == 2 && i(me, "status") == 1) {
                    me.addProperty("user_point", l(body, "score"));
                    me.addProperty("user_time", l(body, "time"));
                    me.addProperty("status", 2);
                }
                return "OK";
            }
            default:
                return "OK";
        }
    }

    /** Pays the rewards of a finished match; idx1/idx2 are gameRewards rows, -1 = decided by a defer (status 3). */
    private void finish(JsonObject m, int idx1, int idx2) {
        boolean defer = idx1 < 0;
        boolean p1wins = i(m, "player1_result") > i(m, "player2_result");
        if (defer) {
            idx1 = p1wins ? 0 : 5;
            idx2 = p1wins ? 5 : 0;
        }
        int[] idx = {idx1, idx2};
        for (int p = 0; p < 2; p++) {
            JsonObject u = find(users, "id", i(m, "player" + (p + 1) + "_id"));
            JsonObject r = reward(idx[p]);
            add(u, "coins", i(r, "coin"));
            add(u, "cashs", i(r, "money"));
            u.addProperty("cups", Math.max(0, i(u, "cups") + i(r, "cup")));
            xp(u, i(r, "xp"));
            add(u, idx[p] <= 1 ? "win_count" : idx[p] == 2 ? "draw_count" : "lose_count", 1);
            if (idx[p] == 0 && !defer) add(u, "clean_sheet_count", 1);
            u.addProperty("max_point", Math.max(i(u, "max_point"), i(m, "player" + (p + 1) + "_result")));
        }
    }

    private JsonObject reward(int idx) {
        return data.getAsJsonObject("gameData").getAsJsonArray("gameRewards").get(idx).getAsJsonObject();
    }

    private long turnOf(JsonObject m) {
        JsonArray rounds = m.getAsJsonArray("_rounds");
        boolean home;
        if (rounds.size() == 0) home = true;
        else {
            JsonObject r = rounds.get(rounds.size() - 1).getAsJsonObject();
            if ((rounds.size() - 1) % 2 == 0) home = !r.has("player1_result_sheet");
            else home = r.has("player2_result_sheet");
        }
        return i(m, home ? "player1_id" : "player2_id");
    }

    private JsonObject matchData(JsonObject m) {
        JsonObject md = new JsonObject();
        for (String k : new String[]{"id", "player1_id", "player2_id", "player1_result", "player2_result", "status", "game_type"}) md.add(k, m.get(k));
        md.addProperty("gift_achieved", i(m, "_gift1") | i(m, "_gift2"));
        return ok(o("matchData", md, "detailData", m.getAsJsonArray("_rounds").deepCopy()));
    }

    private JsonObject matchListItem(JsonObject m, long uid) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "player1_id", "player2_id", "player1_result", "player2_result", "p_game_start", "status"}) r.add(k, m.get(k));
        for (int p = 1; p <= 2; p++) {
            JsonObject w = mainInfo(find(users, "id", i(m, "player" + p + "_id")));
            r.addProperty("player" + p + "_username", s(w, "username"));
            r.addProperty("player" + p + "_cup", i(w, "cups"));
            r.addProperty("player" + p + "_level", i(w, "level"));
            r.addProperty("player" + p + "_avatar", s(w, "avatar"));
        }
        boolean home = i(m, "player1_id") == uid;
        int mine = i(m, home ? "player1_result" : "player2_result"), theirs = i(m, home ? "player2_result" : "player1_result");
        String st;
        switch (i(m, "status")) {
            case 0: case 1: st = turnOf(m) == uid ? "MY_TURN" : "OTHER_TURN"; break;
            case 3: st = mine < theirs ? "DEFER" : "WIN"; break;
            case 4: st = "TIME_OUT"; break;
            default: st = mine > theirs ? "WIN" : mine < theirs ? "LOSE" : "DRAW";
        }
        r.addProperty("status_result", st);
        r.addProperty("turn", turnOf(m) == uid ? 1 : 0);
        r.addProperty("is_home", home ? 1 : 0);
        r.addProperty("gift_achieved", i(m, home ? "_gift1" : "_gift2"));
        return r;
    }

    // ---- questions

    private boolean live(JsonObject q) {
        return !q.has("_state") || s(q, "_state").equals("ACCEPTED");
    }

    private JsonArray randomQuestions(int count, int category) {
        List<JsonObject> own = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonElement e : questions)
            if (live(e.getAsJsonObject())) (i(e.getAsJsonObject(), "category") == category ? own : rest).add(e.getAsJsonObject());
        Collections.shuffle(own, random);
        Collections.shuffle(rest, random);
        own.addAll(rest);
        JsonArray r = new JsonArray();
        for (int k = 0; k < count && k < own.size(); k++) r.add(question(own.get(k)));
        return r;
    }

    private JsonObject question(JsonObject q) {
        if (q == null) q = o("id", 0, "title", "", "ans_json", o("ans_1", "", "ans_2", "", "ans_3", "", "ans_4", ""), "ans_correct_id", 1);
        JsonObject r = new JsonObject();
        for (String k : q.keySet()) if (!k.startsWith("_")) r.add(k, q.get(k));
        JsonObject t = find(data.getAsJsonObject("gameData").getAsJsonArray("gameTypes"), "id", i(q, "category"));
        r.addProperty("category_logo", s(t, "img_logo").replaceAll(".*/", ""));
        Object[] defaults = {"q_image", "", "q_full_image", "", "designer", "", "reject_reason", "", "level", 1, "category", 1};
        for (int k = 0; k < defaults.length; k += 2) if (!r.has((String) defaults[k])) put(r, (String) defaults[k], defaults[k + 1]);
        JsonObject designer = find(users, "id", i(q, "_userid"));
        if (designer != null) r.addProperty("designer", s(designer, "username"));
        return r;
    }

    private Object questionFactory(String mode, JsonObject body, long uid) {
        if (mode.equals("INSERT_NEW")) {
            JsonObject ans = JsonParser.parseString(s(body, "ans_json")).getAsJsonObject();
            Set<String> distinct = new HashSet<>();
            for (String k : ans.keySet()) distinct.add(ans.get(k).getAsString().trim());
            if (distinct.size() < ans.size()) return "QUERTION IS NOT VALID";
            questions.add(o("id", next++, "category", l(body, "category"), "level", 1, "title", s(body, "title"), "q_image", s(body, "q_image"),
                    "ans_json", ans, "ans_correct_id", 1, "_userid", uid, "_state", "NEW"));
            return "OK";
        }
        String state = mode.equals("GET_REJECTED_QUESTIONS") ? "REJECTED" : mode.equals("GET_SUBMITED_QUESTIONS") ? "ACCEPTED" : "NEW";
        JsonArray r = new JsonArray();
        for (JsonElement e : questions)
            if (i(e.getAsJsonObject(), "_userid") == uid && s(e.getAsJsonObject(), "_state").equals(state)) r.add(question(e.getAsJsonObject()));
        return ok(r);
    }

    private Object recheck(String mode, JsonObject body, long uid) {
        JsonObject q = find(questions, "id", l(body, "qid"));
        switch (mode) {
            case "RECHECKQUESTIONREPORT":
                return question(q);
            case "SAVERECHECKQUESTIONREPORT":
                inbox.add(o("title", "Question Report", "message", s(body, "status"), "ref_id", l(body, "qid"), "userid", uid));
                return question(find(questions, "id", l(body, "nextqid")));
            case "SAVE_AND_RECHECKQUESTION":
                arr(q, "_checked").add(uid);
                if (s(body, "status").equals("OK")) q.addProperty("_state", "ACCEPTED");
                else if (!s(body, "status").equals("SKIP")) {
                    q.addProperty("_state", "REJECTED");
                    q.addProperty("reject_reason", s(find(data.getAsJsonObject("gameData").getAsJsonArray("rejectReason"), "key_word", s(body, "status")), "title"));
                }
            default:
                for (JsonElement e : questions) {
                    JsonObject n = e.getAsJsonObject();
                    if (s(n, "_state").equals("NEW") && i(n, "_userid") != uid && !arr(n, "_checked").contains(new JsonPrimitive(uid))) return question(n);
                }
                return question(null);
        }
    }

    // ---- friends, messages, leaderboards

    private Object friends(String mode, JsonObject body) {
        if (mode.equals("FRIEND_REQUEST") || mode.equals("BATTEL_REQUEST")) {
            int type = mode.equals("FRIEND_REQUEST") ? 1 : 3;
            JsonObject sender = find(users, "id", l(body, "sender_id"));
            if (type == 1 && arr(sender, "_friends").contains(new JsonPrimitive(l(body, "reciver_id")))) return "ALREADY_FRIENDS";
            for (JsonElement e : messages) {
                JsonObject m = e.getAsJsonObject();
                if (i(m, "type") == type && i(m, "status") == 0 && i(m, "sender_id") == l(body, "sender_id") && i(m, "reciver_id") == l(body, "reciver_id"))
                    return "SENT_BEFORE";
            }
            message(type, l(body, "sender_id"), l(body, "reciver_id"), "", "", "");
            return "OK";
        }
        JsonObject m = find(messages, "id", l(body, "message_id"));
        if (m != null) m.addProperty("status", 1);
        JsonObject u1 = find(users, "id", l(body, "user1_id")), u2 = find(users, "id", l(body, "user2_id"));
        JsonPrimitive id1 = new JsonPrimitive(l(body, "user1_id")), id2 = new JsonPrimitive(l(body, "user2_id"));
        if (mode.equals("CANCEL_FRIEND")) {
            arr(u1, "_friends").remove(id2);
            arr(u2, "_friends").remove(id1);
        } else if (mode.equals("CONFIRM_REQUEST") && !arr(u1, "_friends").contains(id2)) {
            arr(u1, "_friends").add(id2);
            arr(u2, "_friends").add(id1);
        }
        return "OK";
    }

    private JsonObject message(int type, long sender, long receiver, String subject, String contents, String option) {
        JsonObject m = o("id", next++, "sender_id", sender, "reciver_id", receiver, "type", type, "subject", subject, "contents", contents,
                "image_path", "", "option_field", option, "status", 0);
        messages.add(m);
        return m;
    }

    private Object messages(String mode, JsonObject body, long uid) {
        JsonArray r = new JsonArray();
        switch (mode) {
            case "SET_READ": {
                JsonObject m = find(messages, "id", l(body, "message_id"));
                if (m != null) m.addProperty("status", 1);
                return "OK";
            }
            case "SET_READ_ALL_BATTELS":
                for (JsonElement e : messages)
                    if (i(e.getAsJsonObject(), "type") == 3 && i(e.getAsJsonObject(), "reciver_id") == l(body, "message_id")) e.getAsJsonObject().addProperty("status", 1);
                return "OK";
            case "SET_SEND_TO_ALL_READED":
                arr(find(users, "id", uid), "_read").addAll(JsonParser.parseString(s(body, "sta_readed")).getAsJsonArray());
                return "OK";
        }
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            boolean mine = i(m, "reciver_id") == uid, all = s(m, "option_field").equals("SEND_TO_ALL");
            boolean take = mode.equals("READ_BATTELS") ? mine && i(m, "type") == 3 && i(m, "status") == 0
                    : mode.equals("READ_PUBLIC_MESSAGE_BY_USER") ? i(m, "_public") == 1
                    : (mine && !(i(m, "status") == 1 && (i(m, "type") == 1 || i(m, "type") == 3 || i(m, "type") == 5))) || (all && i(m, "_public") == 0);
            if (!take) continue;
            JsonObject x = new JsonObject();
            for (String k : m.keySet()) if (!k.startsWith("_")) x.add(k, m.get(k));
            JsonObject sender = find(users, "id", i(m, "sender_id"));
            x.addProperty("username", sender == null ? "عادلیکا" : s(sender, "username"));
            x.addProperty("avatar", s(sender, "avatar"));
            if (!m.has("message_date")) m.addProperty("message_date", date(System.currentTimeMillis()));
            x.addProperty("message_date", s(m, "message_date"));
            x.addProperty("p_message_date", s(m, "message_date"));
            r.add(x);
        }
        return ok(reverse(r));
    }

    private JsonArray leaderboard(String mode) {
        List<JsonObject> rows = new ArrayList<>();
        if (mode.startsWith("PREDICTION_CLAN")) {
            boolean cups = mode.equals("PREDICTION_CLANCUPS");
            for (JsonElement e : clans) {
                JsonObject c = clanItem(e.getAsJsonObject());
                rows.add(o("id", i(c, "id"), "friend_id", i(c, "id"), "username", s(c, "title"), "avatar", s(c, "caln_logo"), "badge_name", "",
                        "view_type", cups ? 4 : 5, "cups", i(c, cups ? "clan_point" : "clan_score"), "score", i(c, "member_count")));
            }
            rows.sort((a, c) -> i(c, "cups") - i(a, "cups"));
        } else if (mode.startsWith("PREDICTION")) {
            JsonObject pts = data.getAsJsonObject("predictionPoints");
            for (String k : pts.keySet()) {
                JsonObject f = friendItem(find(users, "id", Long.parseLong(k)), 3);
                f.addProperty("cups", i(pts, k));
                rows.add(f);
            }
            rows.sort((a, c) -> i(c, "cups") - i(a, "cups"));
        } else if (mode.startsWith("CHALLENGE_")) {
            long cid = Long.parseLong(mode.substring(10));
            for (JsonElement e : results) {
                JsonObject res = e.getAsJsonObject();
                if (i(res, "challenge_id") != cid) continue;
                JsonObject f = friendItem(find(users, "id", i(res, "user_id")), 1);
                f.addProperty("coins", i(res, "coins"));
                f.addProperty("cashs", i(res, "cashs"));
                rows.add(f);
            }
            rows.sort((a, c) -> i(c, "coins") + i(c, "cashs") * 100 - i(a, "coins") - i(a, "cashs") * 100);
        } else if (mode.startsWith("TOURNAMENT_")) {
            long cid = Long.parseLong(mode.substring(11));
            for (JsonElement t : tournaments)
                if (i(t.getAsJsonObject(), "challenge_id") == cid)
                    for (JsonElement e : t.getAsJsonObject().getAsJsonArray("_players")) {
                        JsonObject f = friendItem(find(users, "id", i(e.getAsJsonObject(), "player_id")), 2);
                        f.addProperty("score", i(e.getAsJsonObject(), "score"));
                        rows.add(f);
                    }
            rows.sort((a, c) -> i(c, "score") - i(a, "score"));
        } else {
            boolean gems = mode.equals("TOURNAMENT");
            for (JsonElement e : users) rows.add(friendItem(e.getAsJsonObject(), gems ? 2 : 0));
            rows.sort((a, c) -> gems ? i(c, "gem") - i(a, "gem") : i(c, "cups") - i(a, "cups"));
        }
        JsonArray r = new JsonArray();
        for (JsonObject row : rows) r.add(row);
        return r;
    }

    // ---- challenges and tournaments

    private JsonObject challenge(JsonObject c) {
        JsonObject r = new JsonObject();
        for (String k : c.keySet()) if (!k.equals("players") && !k.equals("startSeconds")) r.add(k, c.get(k));
        JsonArray steps = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("step_prize")) steps.add(prize(e.getAsJsonObject()));
        r.add("step_prize", steps);
        for (String k : new String[]{"entrance", "guarantee_prize", "top_prize"}) r.add(k, prize(c.getAsJsonObject(k)));
        return r;
    }

    private JsonObject prize(JsonObject p) {
        JsonObject r = o("gold", 0, "money", 0, "gem", 0, "freeze", 0, "bomb", 0);
        for (String k : p.keySet()) r.add(k, p.get(k));
        return r;
    }

    private Object tournament(String mode, JsonObject body, JsonObject u) {
        long uid = i(u, "id");
        if (mode.equals("GET_TOURNAMENT_LIST")) {
            JsonArray r = new JsonArray();
            for (JsonElement e : tournaments) {
                JsonObject t = e.getAsJsonObject(), me = find(t.getAsJsonArray("_players"), "player_id", uid);
                if (me == null) continue;
                JsonObject c = challenge(find(data.getAsJsonArray("challenges"), "id", i(t, "challenge_id")));
                r.add(o("id", i(t, "id"), "challenge_id", i(t, "challenge_id"), "start_date", s(t, "start_date"), "p_start_date", s(t, "start_date"),
                        "status", i(t, "status"), "player_id", uid, "score", i(me, "score"), "time", i(me, "time"), "grade", i(me, "grade"),
                        "finished", i(me, "finished"), "title", s(c, "title"), "step_prize", c.get("step_prize")));
            }
            return ok(reverse(r));
        }
        JsonObject t;
        if (mode.equals("JOIN_TOURNAMENT")) {
            JsonObject c = find(data.getAsJsonArray("challenges"), "id", l(body, "challenge_id"));
            t = null;
            for (JsonElement e : tournaments)
                if (i(e.getAsJsonObject(), "challenge_id") == i(c, "id") && i(e.getAsJsonObject(), "status") < 3
                        && find(e.getAsJsonObject().getAsJsonArray("_players"), "player_id", uid) != null) t = e.getAsJsonObject();
            if (t == null) {
                JsonObject fee = prize(c.getAsJsonObject("entrance"));
                if (i(u, "coins") < i(fee, "gold") || i(u, "cashs") < i(fee, "money") || i(u, "gem") < i(fee, "gem"))
                    return o("status", "NOT_ENOUGH_RESOURCE", "response", JsonNull.INSTANCE);
                add(u, "coins", -i(fee, "gold"));
                add(u, "cashs", -i(fee, "money"));
                add(u, "gem", -i(fee, "gem"));
                for (JsonElement e : tournaments)
                    if (i(e.getAsJsonObject(), "challenge_id") == i(c, "id") && i(e.getAsJsonObject(), "status") == 1) t = e.getAsJsonObject();
                if (t == null) {
                    t = o("id", next++, "challenge_id", i(c, "id"), "start_date", date(System.currentTimeMillis()), "status", 1, "_players", new JsonArray());
                    tournaments.add(t);
                }
                t.getAsJsonArray("_players").add(o("id", next++, "tournament_id", i(t, "id"), "player_id", uid, "score", 0, "time", 0, "finished", 0, "grade", 0));
                if (t.getAsJsonArray("_players").size() >= i(c, "players")) {
                    t.addProperty("status", 2);
                    t.addProperty("start_date", date(System.currentTimeMillis() + 86400000L));
                }
            }
        } else t = find(tournaments, "id", l(body, "tournament_id"));
        JsonArray detail = new JsonArray();
        List<JsonObject> players = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("_players")) players.add(e.getAsJsonObject());
        players.sort((a, c) -> i(a, "score") != i(c, "score") ? i(c, "score") - i(a, "score") : i(a, "time") - i(c, "time"));
        for (JsonObject p : players) {
            JsonObject x = p.deepCopy(), w = find(users, "id", i(p, "player_id"));
            x.addProperty("username", s(w, "username"));
            x.addProperty("avatar", s(w, "avatar"));
            detail.add(x);
        }
        return o("status", mode.equals("JOIN_TOURNAMENT") ? "RESOURCE_AVAILAIBILE" : "OK", "response",
                o("tournament", o("id", i(t, "id"), "challenge_id", i(t, "challenge_id"), "start_date", s(t, "start_date"), "status", i(t, "status")),
                        "challenge_data", challenge(find(data.getAsJsonArray("challenges"), "id", i(t, "challenge_id"))), "tornament_detail", detail));
    }

    private void gradeTournament(JsonObject t) {
        t.addProperty("status", 3);
        List<JsonObject> players = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("_players")) players.add(e.getAsJsonObject());
        players.sort((a, c) -> i(a, "score") != i(c, "score") ? i(c, "score") - i(a, "score") : i(a, "time") - i(c, "time"));
        JsonArray steps = challenge(find(data.getAsJsonArray("challenges"), "id", i(t, "challenge_id"))).getAsJsonArray("step_prize");
        for (int k = 0; k < players.size() && k < 3 && k < steps.size(); k++) {
            players.get(k).addProperty("grade", k + 1);
            JsonObject w = find(users, "id", i(players.get(k), "player_id")), p = steps.get(k).getAsJsonObject();
            add(w, "gem", i(p, "gem"));
            add(w, "coins", i(p, "gold"));
            add(w, "cashs", i(p, "money"));
        }
    }

    // ---- clans and wars

    private static String roll(int r) {
        return r == 1 ? "رهبر" : r == 2 ? "معاون" : r == 3 ? "عضو" : "";
    }

    private JsonObject clanItem(JsonObject c) {
        JsonObject r = new JsonObject();
        for (String k : c.keySet()) if (!k.startsWith("_")) r.add(k, c.get(k));
        JsonArray members = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("_members")) {
            JsonObject m = e.getAsJsonObject(), w = mainInfo(find(users, "id", i(m, "user_id")));
            members.add(o("id", i(m, "user_id"), "clan_id", i(c, "id"), "user_id", i(m, "user_id"), "pushe_id", s(w, "pushe_id"),
                    "clan_score", i(m, "clan_score"), "username", s(w, "username"), "avatar", s(w, "avatar"), "badge_name", s(w, "badge_name"),
                    "member_roll", i(m, "member_roll"), "roll_title", roll(i(m, "member_roll")), "cups", i(w, "cups")));
        }
        r.add("clanMembers", members);
        r.addProperty("member_count", members.size());
        r.addProperty("clan_type_title", i(c, "clan_type") == 1 ? "عمومی" : "خصوصی");
        return r;
    }

    private void clanChat(long clanId, long userId, int type, String text, long ref) {
        clanChats.add(o("id", next++, "clan_id", clanId, "user_id", userId, "chat_text", text, "ref_id", ref, "item_type", type,
                "due_date", date(System.currentTimeMillis())));
    }

    private void joinClan(JsonObject c, JsonObject u, int roll) {
        c.getAsJsonArray("_members").add(o("user_id", i(u, "id"), "member_roll", roll, "clan_score", 0));
        u.addProperty("_clan", i(c, "id"));
        u.addProperty("_member_roll", roll);
        clanChat(i(c, "id"), i(u, "id"), 2, s(u, "username") + " به قبیله پیوست", 0);
    }

    private void leave(JsonObject c, JsonObject u, String text) {
        JsonArray members = c.getAsJsonArray("_members");
        members.remove(find(members, "user_id", i(u, "id")));
        u.addProperty("_clan", 0);
        u.addProperty("_member_roll", 0);
        clanChat(i(c, "id"), i(u, "id"), 3, text, 0);
        boolean leader = false;
        for (JsonElement e : members) leader |= i(e.getAsJsonObject(), "member_roll") == 1;
        if (!leader && members.size() > 0) setRoll(c, i(members.get(0).getAsJsonObject(), "user_id"), 1);
    }

    private void setRoll(JsonObject c, long userId, int roll) {
        find(c.getAsJsonArray("_members"), "user_id", userId).addProperty("member_roll", roll);
        find(users, "id", userId).addProperty("_member_roll", roll);
    }

    private boolean inActiveWar(JsonObject u) {
        JsonObject w = activeWar(i(u, "_clan"));
        return w != null && warMember(w, i(u, "id")) != null;
    }

    private Object clan(String mode, JsonObject body, JsonObject u) {
        JsonObject c = find(clans, "id", l(body, "clan_id"));
        switch (mode) {
            case "SEARCH_CLAN": {
                JsonArray r = new JsonArray();
                int type = (int) l(body, "clan_type"), min = (int) l(body, "min_member_count"), max = (int) l(body, "max_member_count");
                for (JsonElement e : clans) {
                    JsonObject x = clanItem(e.getAsJsonObject());
                    String ref = s(body, "clan_ref").trim();
                    if ((ref.isEmpty() || s(x, "title").contains(ref) || s(x, "clan_tag").equals(ref.replace("#", "")))
                            && i(x, "require_trophy") >= l(body, "require_trophy") && (type == 3 || type == 0 || i(x, "clan_type") == type)
                            && (min == 0 || i(x, "member_count") >= min) && (max == 0 || i(x, "member_count") <= max)) {
                        x.remove("clanMembers");
                        r.add(x);
                    }
                }
                return ok(r);
            }
            case "READ_CLAN":
                return ok(clanItem(c));
            case "READ_CLAN_CHATS": {
                JsonArray r = new JsonArray();
                for (JsonElement e : clanChats) {
                    JsonObject x = e.getAsJsonObject().deepCopy();
                    if (i(x, "clan_id") != i(c, "id")) continue;
                    JsonObject w = find(users, "id", i(x, "user_id"));
                    x.addProperty("username", s(w, "username"));
                    x.addProperty("avatar", s(w, "avatar"));
                    x.addProperty("pushe_id", s(w, "pushe_id"));
                    x.addProperty("p_due_date", s(x, "due_date"));
                    x.addProperty("title", s(c, "title"));
                    r.add(x);
                }
                return ok(r);
            }
            case "JOIN_CLAN":
            case "JOIN_REQUEST_CLAN":
            case "JOIN_ON_REQUEST": {
                JsonObject request = null;
                if (mode.equals("JOIN_ON_REQUEST")) {
                    for (JsonElement e : messages) {
                        JsonObject m = e.getAsJsonObject();
                        if (i(m, "type") == 5 && i(m, "status") == 0 && i(m, "sender_id") == i(u, "id") && s(m, "option_field").equals(String.valueOf(i(c, "id")))) request = m;
                    }
                    if (request == null) return "REQUEST_EXPIRED";
                }
                if (i(u, "_clan") != 0) return "USER_HAS_CLAN";
                if (c.getAsJsonArray("_members").size() >= i(data, "clanCapacity")) return "CLAN_IS_FULL";
                if (!mode.equals("JOIN_ON_REQUEST") && i(u, "cups") < i(c, "require_trophy")) return "NO_REQUIRE_TROPHY";
                if (mode.equals("JOIN_REQUEST_CLAN")) {
                    for (JsonElement e : c.getAsJsonArray("_members"))
                        if (i(e.getAsJsonObject(), "member_roll") <= 2)
                            message(5, i(u, "id"), i(e.getAsJsonObject(), "user_id"), s(c, "title"), "", String.valueOf(i(c, "id")));
                    return "REQUEST_SENT";
                }
                if (request != null) request.addProperty("status", 1);
                joinClan(c, u, 3);
                return "OK";
            }
            case "REJECT_JOIN":
                for (JsonElement e : messages) {
                    JsonObject m = e.getAsJsonObject();
                    if (i(m, "type") == 5 && i(m, "sender_id") == i(u, "id") && s(m, "option_field").equals(String.valueOf(i(c, "id")))) m.addProperty("status", 1);
                }
                return "OK";
            case "INSERT_CHATS":
                clanChat(i(c, "id"), i(u, "id"), 1, s(body, "chat_text"), 0);
                return "OK";
            case "PROMOTE":
            case "DEMOTE":
            case "KICK":
            case "FORCED_KICK": {
                JsonObject me = find(c.getAsJsonArray("_members"), "user_id", i(u, "id"));
                JsonObject dest = find(c.getAsJsonArray("_members"), "user_id", l(body, "dest_user_id"));
                if (me == null || dest == null || i(me, "member_roll") >= i(dest, "member_roll")) return "NOT_PERMITTED";
                JsonObject w = find(users, "id", l(body, "dest_user_id"));
                if (mode.equals("PROMOTE")) {
                    if (i(dest, "member_roll") <= 2) return "NOT_PERMITTED";
                    setRoll(c, i(w, "id"), 2);
                    clanChat(i(c, "id"), i(w, "id"), 4, s(w, "username") + " توسط " + s(u, "username") + " به معاون ارتقا یافت", 0);
                } else if (mode.equals("DEMOTE")) {
                    if (i(dest, "member_roll") >= 3) return "NOT_PERMITTED";
                    setRoll(c, i(w, "id"), 3);
                    clanChat(i(c, "id"), i(w, "id"), 5, s(w, "username") + " توسط " + s(u, "username") + " به عضو تنزل یافت", 0);
                } else {
                    if (mode.equals("KICK") && inActiveWar(w)) return "USER_IN_AN_ACTIVE_WAR";
                    leave(c, w, s(w, "username") + " توسط " + s(u, "username") + " از قبیله اخراج شد");
                }
                return "ACTION_DONE";
            }
            case "LEAVE_CLAN":
                if (inActiveWar(u)) return "USER_IN_AN_ACTIVE_WAR";
                leave(c, u, s(u, "username") + " قبیله را ترک کرد");
                if (c.getAsJsonArray("_members").size() == 0) clans.remove(c);
                return "USER_LEAVED";
            case "CREATE_CLAN":
            case "EDIT_CLAN": {
                for (JsonElement e : clans)
                    if (s(e.getAsJsonObject(), "title").equals(s(body, "title")) && i(e.getAsJsonObject(), "id") != i(u, "_clan")) return "CLAN_NAME_EXISTS";
                if (mode.equals("CREATE_CLAN")) {
                    if (i(u, "_clan") != 0) return "USER_HAS_CLAN";
                    JsonObject g = data.getAsJsonObject("gameData");
                    if (!pay(u, i(g, "clan_create_price_type"), i(g, "clan_create_price"))) return "NOT_ENOUGH_RESOURCE";
                    long tag = 0;
                    for (JsonElement e : clans) tag = Math.max(tag, l(e.getAsJsonObject(), "clan_tag"));
                    c = o("id", next++, "clan_point", 0, "clan_score", 0, "clan_tag", tag + 1, "_members", new JsonArray());
                    clans.add(c);
                    joinClan(c, u, 1);
                } else {
                    c = find(clans, "id", i(u, "_clan"));
                    if (i(u, "_member_roll") != 1) return "NOT_PERMITTED";
                }
                c.addProperty("title", s(body, "title"));
                c.addProperty("caln_logo", s(body, "clan_logo"));
                c.addProperty("clan_status", s(body, "status"));
                c.addProperty("clan_type", l(body, "clan_type"));
                c.addProperty("require_trophy", l(body, "require_trophy"));
                return mode.equals("CREATE_CLAN") ? "CLAN_CREATED" : "DATA_CHENGED";
            }
            case "SEND_INVENTATION":
                message(4, l(body, "sender_id"), l(body, "reciver_id"), s(c, "title"),
                        s(find(users, "id", l(body, "sender_id")), "username") + " شما را به قبیله " + s(c, "title") + " دعوت کرد", String.valueOf(i(c, "id")));
                return "OK";
            case "GET_CLAN_LOGO":
                return ok(data.get("clanLogos"));
            case "START_WAR": {
                c = find(clans, "id", i(u, "_clan"));
                if (c == null || i(u, "_member_roll") > 2 || activeWar(i(c, "id")) != null) return o("status", "USER_NOT_PERMITTED", "response", JsonNull.INSTANCE);
                JsonObject w = o("id", next++, "clan_id", i(c, "id"), "status", 0, "opp_war_id", 0, "opp_clan_id", 0,
                        "start_time", date(System.currentTimeMillis() + i(data, "warJoinSeconds") * 1000L), "_members", new JsonArray());
                wars.add(w);
                clanChat(i(c, "id"), i(u, "id"), 6, s(u, "username") + " جنگ قبیله را شروع کرد", i(w, "id"));
                return ok(warItem(w));
            }
            case "JOIN_WAR": {
                JsonObject w = find(wars, "id", l(body, "war_id"));
                if (warMember(w, i(u, "id")) != null) return "USER_JOINED";
                JsonObject g = data.getAsJsonObject("gameData");
                if (!pay(u, i(g, "join_war_price_type"), i(g, "join_war_price"))) return "NOT_ENOUGH_RESOURCE";
                w.getAsJsonArray("_members").add(o("id", next++, "war_id", i(w, "id"), "user_id", i(u, "id"), "user_point", 0, "user_time", 0,
                        "reward", o("gold", 0, "money", 0, "gem", 0, "freeze", 0, "bomb", 0), "is_claimed", 0, "status", 1));
                return "USER_JOINED";
            }
            case "WAR_JOB":
                if (c != null) activeWar(i(c, "id"));
                return "OK";
            case "CHECK_FOR_FINISH":
                advance(find(wars, "id", l(body, "war_id")));
                return "OK";
            case "CLAIM_REWARD":
                for (JsonElement e : wars) {
                    JsonObject m = find(e.getAsJsonObject().getAsJsonArray("_members"), "id", l(body, "claim_id"));
                    if (m == null || i(m, "is_claimed") == 1) continue;
                    JsonObject w = find(users, "id", i(m, "user_id")), p = m.getAsJsonObject("reward");
                    add(w, "coins", i(p, "gold"));
                    add(w, "cashs", i(p, "money"));
                    add(w, "gem", i(p, "gem"));
                    m.addProperty("is_claimed", 1);
                    return "OK";
                }
                return "CLAIMED_BEFORE";
            case "GET_ACTIVE_WAR": {
                JsonObject w = activeWar(i(c, "id"));
                return w == null ? o("status", "NO_ACTIVE_WAR", "response", warItem(null)) : ok(warItem(w));
            }
            case "GET_WAR_RESULT":
            case "GET_WAR": {
                JsonObject w = find(wars, "id", l(body, "war_id"));
                advance(w);
                return ok(warItem(w));
            }
            case "GET_WAR_QUESTIONS":
                return ok(randomQuestions(i(data, "warQuestions"), 0));
            case "GET_WAR_SUMMERY": {
                JsonObject w = find(wars, "id", l(body, "war_id"));
                return o("status", "OK", "our_summey", summary(w), "opp_summey", summary(find(wars, "id", i(w, "opp_war_id"))));
            }
            case "GET_WAR_CLAN_DATA": {
                c = find(clans, "id", i(u, "_clan"));
                JsonObject w = c == null ? null : activeWar(i(c, "id"));
                JsonObject unclaimed = null;
                for (JsonElement e : wars)
                    if (i(e.getAsJsonObject(), "status") == 3 && i(e.getAsJsonObject(), "clan_id") == i(u, "_clan")) {
                        JsonObject m = warMember(e.getAsJsonObject(), i(u, "id"));
                        if (m != null && i(m, "is_claimed") == 0) unclaimed = member(m);
                    }
                JsonObject me = warMember(w, i(u, "id"));
                JsonObject g = data.getAsJsonObject("gameData");
                JsonObject cheats = o("gold", 0, "money", 0, "gem", 0, "freeze", i(g, "warFreezeCount") - (me == null ? 0 : i(me, "_freeze")),
                        "bomb", i(g, "warBombCount") - (me == null ? 0 : i(me, "_bomb")));
                JsonObject noClan = o("id", 0, "title", "", "caln_logo", "", "clan_status", "", "clan_type_title", "", "clanMembers", new JsonArray());
                return o("status", "OK", "clan_data", c == null ? noClan : clanItem(c),
                        "unclaimed_reward", unclaimed == null ? member(o("id", 0, "reward", o("gold", 0, "money", 0, "gem", 0, "freeze", 0, "bomb", 0))) : unclaimed,
                        "war_data", warItem(w), "cheat_data", cheats);
            }
            default:
                return "OK";
        }
    }

    private JsonObject warMember(JsonObject w, long userId) {
        return w == null ? null : find(w.getAsJsonArray("_members"), "user_id", userId);
    }

    /** The clan's running war (joining, searching or playing), after moving it on by the clock. */
    private JsonObject activeWar(long clanId) {
        for (JsonElement e : wars) {
            JsonObject w = e.getAsJsonObject();
            if (i(w, "clan_id") != clanId || i(w, "status") >= 3) continue;
            advance(w);
            if (i(w, "status") < 3) return w;
        }
        return null;
    }

    private void advance(JsonObject w) {
        long now = System.currentTimeMillis(), at;
        try {
            at = fmt().parse(s(w, "start_time")).getTime();
        } catch (java.text.ParseException e) {
            return;
        }
        if (i(w, "status") == 0 && now >= at) {
            if (w.getAsJsonArray("_members").size() == 0) {
                w.addProperty("status", 4);
                return;
            }
            w.addProperty("status", 1);
        }
        if (i(w, "status") == 1) {
            JsonObject opp = null;
            for (JsonElement e : wars)
                if (e != w && i(e.getAsJsonObject(), "status") == 1 && i(e.getAsJsonObject(), "clan_id") != i(w, "clan_id")) opp = e.getAsJsonObject();
            if (opp == null) {
                List<JsonObject> others = new ArrayList<>();
                for (JsonElement e : clans) {
                    boolean busy = false;
                    for (JsonElement x : wars) busy |= i(x.getAsJsonObject(), "clan_id") == i(e.getAsJsonObject(), "id") && i(x.getAsJsonObject(), "status") < 3;
                    if (i(e.getAsJsonObject(), "id") != i(w, "clan_id") && !busy) others.add(e.getAsJsonObject());
                }
                if (others.isEmpty()) return;
                opp = o("id", next++, "clan_id", i(others.get(random.nextInt(others.size())), "id"), "status", 1, "start_time", "", "_members", new JsonArray());
                wars.add(opp);
            }
            String end = date(now + i(data, "warPlaySeconds") * 1000L);
            for (JsonObject[] p : new JsonObject[][]{{w, opp}, {opp, w}}) {
                p[0].addProperty("status", 2);
                p[0].addProperty("start_time", end);
                p[0].addProperty("opp_war_id", i(p[1], "id"));
                p[0].addProperty("opp_clan_id", i(p[1], "clan_id"));
            }
            return;
        }
        JsonObject opp = find(wars, "id", i(w, "opp_war_id"));
        if (i(w, "status") == 2 && (now >= at || played(w) && played(opp))) {
            for (JsonObject[] p : new JsonObject[][]{{w, opp}, {opp, w}}) {
                boolean won = points(p[0]) > points(p[1]);
                int cups = won ? 10 : 0;
                p[0].addProperty("status", 3);
                JsonObject c = find(clans, "id", i(p[0], "clan_id"));
                if (c != null) add(c, "clan_point", cups);
                for (JsonElement e : p[0].getAsJsonArray("_members")) {
                    JsonObject m = e.getAsJsonObject();
                    m.getAsJsonObject("reward").addProperty("gold", won ? 100 : 20);
                    if (c != null) {
                        JsonObject cm = find(c.getAsJsonArray("_members"), "user_id", i(m, "user_id"));
                        if (cm != null) add(cm, "clan_score", i(m, "user_point"));
                    }
                }
                if (c != null) {
                    add(c, "clan_score", points(p[0]));
                    clanChat(i(c, "id"), 0, 7, String.valueOf(cups), i(p[0], "id"));
                }
            }
        }
    }

    private boolean played(JsonObject w) {
        for (JsonElement e : w.getAsJsonArray("_members")) if (i(e.getAsJsonObject(), "status") != 2) return false;
        return true;
    }

    private int points(JsonObject w) {
        int sum = 0;
        for (JsonElement e : w.getAsJsonArray("_members")) sum += i(e.getAsJsonObject(), "user_point");
        return sum;
    }

    private JsonObject member(JsonObject m) {
        JsonObject r = new JsonObject();
        for (String k : m.keySet()) if (!k.startsWith("_")) r.add(k, m.get(k));
        JsonObject w = find(users, "id", i(m, "user_id"));
        JsonObject cm = w == null ? null : find(find(clans, "id", i(w, "_clan")) == null ? new JsonArray()
                : find(clans, "id", i(w, "_clan")).getAsJsonArray("_members"), "user_id", i(m, "user_id"));
        r.addProperty("username", s(w, "username"));
        r.addProperty("avatar", s(w, "avatar"));
        r.addProperty("badge_name", s(w, "badge_name"));
        r.addProperty("pushe_id", s(w, "pushe_id"));
        r.addProperty("cups", i(w, "cups"));
        r.addProperty("member_roll", i(cm, "member_roll"));
        r.addProperty("roll_title", roll(i(cm, "member_roll")));
        return r;
    }

    private JsonObject warItem(JsonObject w) {
        if (w == null) return o("id", 0, "status", 0, "war_point", 0, "start_time", "", "opp_war_id", 0, "members", new JsonArray(),
                "opp_clan_id", 0, "opp_clan_title", "", "opp_clan_logo", "", "opp_war_point", 0);
        JsonArray members = new JsonArray();
        for (JsonElement e : w.getAsJsonArray("_members")) members.add(member(e.getAsJsonObject()));
        JsonObject opp = find(wars, "id", i(w, "opp_war_id")), oc = find(clans, "id", i(w, "opp_clan_id"));
        return o("id", i(w, "id"), "status", i(w, "status"), "war_point", points(w), "start_time", s(w, "start_time"), "opp_war_id", i(w, "opp_war_id"),
                "members", members, "opp_clan_id", i(w, "opp_clan_id"), "opp_clan_title", s(oc, "title"), "opp_clan_logo", s(oc, "caln_logo"),
                "opp_war_point", opp == null ? 0 : points(opp));
    }

    private JsonObject summary(JsonObject w) {
        int played = 0, time = 0;
        JsonArray members = w == null ? new JsonArray() : w.getAsJsonArray("_members");
        for (JsonElement e : members) {
            if (i(e.getAsJsonObject(), "status") == 2) played++;
            time += i(e.getAsJsonObject(), "user_time");
        }
        return o("all_gamers", members.size(), "played_gamers", played, "sum_user_point", w == null ? 0 : points(w), "sum_user_time", time);
    }

    // ---- shop lookups

    private JsonObject shopItem(long id) {
        for (JsonElement row : data.getAsJsonArray("shop")) {
            JsonObject it = find(row.getAsJsonObject().getAsJsonArray("items"), "id", id);
            if (it != null) return it;
        }
        return null;
    }

    private JsonObject award(long id) {
        for (JsonElement row : data.getAsJsonArray("shop"))
            for (JsonElement it : row.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject a = find(it.getAsJsonObject().getAsJsonArray("package_awards"), "id", id);
                if (a != null) return a;
            }
        return null;
    }

    /**
     * Each row comes back with the same embedded PNG as its image_base64, not the picture that its
     * image_path names.
     */
    private JsonArray images(JsonArray rows) {
        JsonArray r = new JsonArray();
        for (JsonElement e : rows)
            r.add(o("id", l(e.getAsJsonObject(), "id"), "image_path", s(e.getAsJsonObject(), "image_path"), "image_base64", PNG));
        return r;
    }

    // ---- JSON helpers

    private static JsonObject ok(JsonElement response) {
        return o("status", "OK", "response", response);
    }

    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) put(r, (String) kv[k], kv[k + 1]);
        return r;
    }

    private static void put(JsonObject r, String key, Object v) {
        if (v instanceof JsonElement) r.add(key, (JsonElement) v);
        else if (v instanceof Number) r.addProperty(key, (Number) v);
        else if (v instanceof Boolean) r.addProperty(key, (Boolean) v);
        else r.addProperty(key, (String) v);
    }

    private static JsonObject find(JsonArray a, String key, Object value) {
        for (JsonElement e : a) {
            JsonObject x = e.getAsJsonObject();
            if (x.has(key) && !x.get(key).isJsonNull() && x.get(key).getAsString().equals(value instanceof Number ? String.valueOf(((Number) value).longValue()) : value))
                return x;
        }
        return null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonArray reverse(JsonArray a) {
        JsonArray r = new JsonArray();
        for (int k = a.size() - 1; k >= 0; k--) r.add(a.get(k));
        return r;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static long l(JsonObject o, String key) {
        String v = s(o, key).trim();
        return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
    }

    private static int i(JsonObject o, String key) {
        return (int) l(o, key);
    }

    private static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, i(o, key) + delta);
    }

    private static SimpleDateFormat fmt() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+04:30"));
        return f;
    }

    private static String date(long millis) {
        return fmt().format(new Date(millis));
    }
}
