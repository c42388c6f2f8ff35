package com.ixlavik.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the account server. Players log in with a name and password, as guests, with a
 * phone and its code, or through a third party (a channel or QQ: platform and open id); each login
 * gives a new token pair. A request signed with a token acts for its player: the account, the
 * open id and session id, payment group, grade, real name auth, phone and profile binding, a
 * third-party bind and the logout. It also keeps the player id of each game uid, the sms codes and
 * the verify-code pictures. Everything lives in memory while the server runs.
 */
public final class AccountRoutes {

    /** A player on the server. */
    public static final class Player {
        public final String id;
        public final String name;
        public String password;
        public String nickname;
        public String phone = "";
        public String bindType = "";
        public String paymentGroup = "1";
        public int isAuth;

        Player(String id, String name) {
            this.id = id;
            this.name = name;
            this.nickname = name;
        }
    }

    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Random random = new Random();
    private final Map<String, Player> byName = new ConcurrentHashMap<String, Player>();
    private final Map<String, Player> byToken = new ConcurrentHashMap<String, Player>();
    private final Map<String, Player> bySocialId = new ConcurrentHashMap<String, Player>();
    private final Map<String, String> games = new ConcurrentHashMap<String, String>();
    private final Map<String, String> gameUids = new ConcurrentHashMap<String, String>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> pictureCodes = new ConcurrentHashMap<String, String>();
    /** Paths a test makes fail: each answers status 500 with the given body until removed. */
    public final Map<String, String> failing = new ConcurrentHashMap<String, String>();

    void register(StubServer server) {
        route(server, "account/login", this::login);
        route(server, "account/guest", call -> tokens(newPlayer("guest" + ids.get())));
        route(server, "account/oauth_login", this::oauthLogin);
        route(server, "account/phone_login", this::phoneLogin);
        route(server, "account/channel_login", this::socialLogin);
        route(server, "sns/msdkLogin", this::socialLogin);
        route(server, "account/register", this::registerPlayer);
        route(server, "account/verify_credentials", this::account);
        route(server, "account/getPlayerId", this::playerIdOfGameUid);
        route(server, "account/openid", this::openId);
        route(server, "get_player_payment_group", call -> asPlayer(call, p -> new JSONObject().put("type_id", p.paymentGroup)));
        route(server, "accounts/getPrivacy", call -> asPlayer(call, p -> new JSONObject().put("version", "1")
                .put("url", "http://api.sdk.example/privacy.html")));
        route(server, "game/v2/get_player_grade", call -> asPlayer(call, p -> new JSONObject()
                .put("gradeId", p.isAuth + 1).put("gradeName", p.isAuth == 0 ? "新手" : "实名玩家")));
        route(server, "accounts/getCode", this::sendCode);
        route(server, "account/real_name_auth", call -> asPlayer(call, p -> {
            p.isAuth = 1;
            return new JSONObject().put("is_auth", 1);
        }));
        route(server, "account/binding", this::bindPhone);
        route(server, "account/update_profile", call -> asPlayer(call, p -> {
            p.bindType = call.param("bind_type");
            return new JSONObject().put("bind_type", p.bindType);
        }));
        route(server, "accounts/accountBind", call -> asPlayer(call, p -> {
            bySocialId.put(call.param("platform") + ":" + call.param("open_id"), p);
            return new JSONObject().put("player_id", p.id);
        }));
        route(server, "oauth/unauthenticate", this::logout);
        route(server, "getpic", this::picture);
    }

    /** Makes a player with a password, as one registered earlier. */
    public Player addPlayer(String name, String password) {
        Player player = newPlayer(name);
        player.password = password;
        return player;
    }

    public Player player(String name) {
        return byName.get(name);
    }

    /** The last sms code sent to the phone. */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    private interface PlayerAction {
        JSONObject act(Player player) throws Exception;
    }

    private void route(StubServer server, final String path, final StubServer.Route route) {
        server.route(path, call -> failing.containsKey(path) ? new Object[]{500, failing.get(path)} : route.handle(call));
    }

    private Object[] login(StubServer.Call call) throws Exception {
        Player player = byName.get(String.valueOf(call.param("login_name")));
        if (player == null || player.password == null || !player.password.equals(call.param("login_password"))) {
            return StubServer.error(1001, "wrong name or password");
        }
        String pictureCode = call.param("verifycode");
        if (pictureCode != null && !pictureCode.equals(pictureCodes.remove(String.valueOf(call.param("nudid"))))) {
            return StubServer.error(1009, "wrong picture code");
        }
        return tokens(player);
    }

    private Object[] oauthLogin(StubServer.Call call) throws Exception {
        Player player = byToken.get(String.valueOf(call.param("access_token")));
        if (player == null || !openIdOf(player, gameOf(call.param("app_key"))).equals(call.param("open_id"))) {
            return StubServer.error(1002, "unknown account");
        }
        return tokens(player);
    }

    private Object[] phoneLogin(StubServer.Call call) throws Exception {
        String phone = call.param("phone");
        if (phone == null || !checkCode(phone, call.param("code"))) {
            return StubServer.error(1003, "wrong code");
        }
        Player player = byName.get(phone);
        if (player == null) {
            player = newPlayer(phone);
            player.phone = phone;
        }
        return tokens(player);
    }

    /** A channel's or QQ's player: the one bound to the platform and open id, or a new one. */
    private Object[] socialLogin(StubServer.Call call) throws Exception {
        String openId = call.param("openid");
        if (openId == null || openId.isEmpty()) {
            return StubServer.error(1004, "no openid");
        }
        String key = call.param("platform") + ":" + openId;
        Player player = bySocialId.get(key);
        if (player == null) {
            player = newPlayer(call.param("platform") + "_" + openId);
            bySocialId.put(key, player);
        }
        Object[] answer = tokens(player);
        JSONObject body = new JSONObject((String) answer[1]);
        body.getJSONObject("result").put("nickname", player.nickname);
        return new Object[]{200, body.toString()};
    }

    private Object[] registerPlayer(StubServer.Call call) throws Exception {
        String name = call.param("username");
        String code = call.param("verify_code");
        if (name == null || name.isEmpty() || byName.containsKey(name)) {
            return StubServer.error(1005, "name taken");
        }
        if (code != null && !code.isEmpty() && !checkCode(name, code)) {
            return StubServer.error(1003, "wrong code");
        }
        Player player = addPlayer(name, call.param("password"));
        if (code != null && !code.isEmpty()) {
            player.phone = name;
        }
        return tokens(player);
    }

    private Object[] account(final StubServer.Call call) throws Exception {
        return asPlayer(call, p -> new JSONObject()
                .put("player", new JSONObject().put("id", p.id).put("nickname", p.name).put("nick_name", p.nickname)
                        .put("avatar_url", "http://api.sdk.example/avatar/" + p.id + ".png").put("phone", p.phone)
                        .put("is_auth", p.isAuth).put("bind_type", p.bindType))
                .put("game", new JSONObject().put("id", gameOf(call.oauth("oauth_consumer_key"))))
                .put("paymentGroup", p.paymentGroup));
    }

    private Object[] playerIdOfGameUid(StubServer.Call call) throws Exception {
        if (call.param("game_id") == null || call.param("uid") == null) {
            return StubServer.error(1006, "game_id and uid wanted");
        }
        String key = call.param("game_id") + ":" + call.param("uid");
        gameUids.putIfAbsent(key, String.valueOf(ids.incrementAndGet()));
        return StubServer.ok(new JSONObject().put("player_id", gameUids.get(key)));
    }

    private Object[] openId(final StubServer.Call call) throws Exception {
        return asPlayer(call, p -> {
            if (!p.id.equals(call.param("player_id"))) {
                throw new IllegalArgumentException("not this token's player");
            }
            return new JSONObject().put("openid", openIdOf(p, gameOf(call.oauth("oauth_consumer_key"))))
                    .put("sessionid", UUID.randomUUID().toString());
        });
    }

    private Object[] sendCode(StubServer.Call call) throws Exception {
        String phone = call.param("phone");
        if (phone == null || phone.isEmpty()) {
            return StubServer.error(1007, "no phone");
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return StubServer.ok(new JSONObject().put("phone", phone));
    }

    private Object[] bindPhone(final StubServer.Call call) throws Exception {
        final String phone = call.param("mobile");
        if (phone == null || !checkCode(phone, call.param("code"))) {
            return StubServer.error(1003, "wrong code");
        }
        return asPlayer(call, p -> {
            p.phone = phone;
            return new JSONObject().put("mobile", phone);
        });
    }

    private Object[] logout(final StubServer.Call call) throws Exception {
        return asPlayer(call, p -> {
            if (!p.id.equals(call.param("playerId"))) {
                throw new IllegalArgumentException("not this token's player");
            }
            byToken.remove(call.oauth("oauth_token"));
            return new JSONObject().put("player_id", p.id);
        });
    }

    /** A new code for the device (its nudid), drawn as an SVG picture; a login with a picture code must match it. */
    private Object[] picture(StubServer.Call call) throws Exception {
        String id = call.param("verifyid");
        if (id == null || id.isEmpty()) {
            return StubServer.error(1008, "no verifyid");
        }
        String code = String.format("%04d", random.nextInt(10000));
        pictureCodes.put(id, code);
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"80\" height=\"30\"><text x=\"10\" y=\"22\">"
                + code + "</text></svg>";
        return StubServer.ok(new JSONObject().put("verifyid", id).put("picture", svg));
    }

    /** Acts for the player of the request's token; an unknown token or a refused action is an error. */
    private Object[] asPlayer(StubServer.Call call, PlayerAction action) throws Exception {
        String token = call.oauth("oauth_token");
        Player player = token == null ? null : byToken.get(token);
        if (player == null) {
            return StubServer.error(401, "invalid token");
        }
        try {
            return StubServer.ok(action.act(player));
        } catch (IllegalArgumentException e) {
            return StubServer.error(403, e.getMessage());
        }
    }

    private Player newPlayer(String name) {
        Player player = new Player(String.valueOf(ids.incrementAndGet()), name);
        byName.put(name, player);
        return player;
    }

    private Object[] tokens(Player player) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, player);
        return StubServer.ok(new JSONObject().put("token_key", token)
                .put("token_secret", UUID.randomUUID().toString().replace("-", "")));
    }

    /** A code is good once. */
    private boolean checkCode(String phone, String code) {
        return code != null && codes.remove(phone, code);
    }

    /** The game of an app key, numbered on first sight. */
    private String gameOf(String appKey) {
        games.putIfAbsent(String.valueOf(appKey), String.valueOf(games.size() + 1));
        return games.get(String.valueOf(appKey));
    }

    private static String openIdOf(Player player, String game) {
        return "o" + game + "x" + player.id;
    }
}
