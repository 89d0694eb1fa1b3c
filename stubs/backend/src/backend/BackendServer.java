/*
 * Stands in for every server the app talks to, on one loopback port: the config CDN, the content
 * CDN (channel list, channel videos, video metadata, live events, rosters, images, streams), the
 * game-day feeds, sign-in (SSO and the legacy password reset), preferences, entitlements,
 * personalization, fantasy, alerts and HelpSpot feedback. It serves the files of a data folder
 * (read only), with "{{server}}" in JSON files replaced by its own base URL, and keeps what the
 * app sends in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTTP backend for the tests and the start. The data folder's config/bootstrap.json points
 * the app's service domains at these paths:
 * <pre>
 * /auth/register, /auth/login, /auth/authtoken, /auth/fantasy   sign-in ("authentication")
 * /fans/rs/forgot-password                                       legacy password reset
 * /prefs/preferences..., /prefs/messaging/...                     preferences of the signed-in user
 * /ent/entitlements                                               entitlement status and purchase
 * /reco/videos/, /reco/user/scores/                               personalization
 * /fantasy/user/leagues, /fantasy/league/team/{roster,matchup}    fantasy (data file fantasy.json)
 * /alerts/registration                                            alerts device registration
 * /api/index.php?method=request.create                            HelpSpot notes
 * /feeds/channelVideos.json?channelId=N                           channel N of feeds/channels.json
 * /meta/{c2}/{c1}/{id}.json                                       videos/{id}.json
 * any other GET                                                   the data file at that path
 * </pre>
 * A "_s" query such as /gameSchedules[seasonType="REG" and week=3] selects from a JSON file, as
 * the game-day feeds do. Users come from users.json, where a paid status counts as REGISTERED;
 * signed-in calls carry X-USER-ID and X-NFLNOW-AUTH-TOKEN.
 */
public class BackendServer {

    private static final String PLACEHOLDER = "{{server}}";
    private static final Duration TOKEN_LIFETIME = Duration.ofHours(24);
    private static final Pattern META_PATH = Pattern.compile("^/meta/(.)/(.)/([^/]+)\\.json$");
    private static final Pattern SELECTOR = Pattern.compile("^/(\\w+)(?:\\[(.*)\\])?$");
    private static final Map<String, Integer> VOTE_WEIGHTS =
            Map.of("LIKE", 3, "MOSTLY_WATCHED", 2, "STARTED", 1, "SKIP", -1, "DISLIKE", -3);
    private static final double FAVOURITE_WEIGHT = 2;
    /** Paid statuses: only a purchase that the store confirmed in this run gives one. */
    private static final Set<String> PAID = Set.of("SUBSCRIBED", "COMPLIMENTARY", "TRIAL");
    private static final Map<String, String> TYPES = Map.of("png", "image/png",
            "m3u8", "application/vnd.apple.mpegurl", "xml", "application/xml");

    private final File mDataDir;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, String> mCredentials = new HashMap<>();
    private final Map<String, String> mFantasyTokens = new HashMap<>();
    private final Map<String, JsonArray> mStored = new HashMap<>();
    /** Purchase tokens the store has confirmed as paid (none unless a test plays the store). */
    private final Set<String> mPaidPurchases = new HashSet<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBase;

    /** A signed-in session: the auth token's user and expiry. */
    private record Session(String user, Instant expiry) { }

    /** An HTTP answer. */
    private record Reply(int status, String type, byte[] body) { }

    public BackendServer(File dataDir) {
        mDataDir = dataDir;
    }

    /** Binds 127.0.0.1 on the port (0 picks a free one), loads the users and returns the port. */
    public int start(int port) {
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
            for (JsonElement user : readJson("users.json").getAsJsonArray()) {
                if (PAID.contains(str(user.getAsJsonObject(), "status"))) {
                    user.getAsJsonObject().addProperty("status", "REGISTERED");
                }
                mUsers.put(str(user.getAsJsonObject(), "username"), user.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return mBase;
    }

    /** Stops once the exchanges under way are answered (a second at most). */
    public void stop() {
        mServer.stop(1);
        mExecutor.shutdownNow();
    }

    /** A copy of what the app sent of a kind: "scores", "registrations" (alerts), "notes" (HelpSpot). */
    public synchronized JsonArray stored(String kind) {
        return new JsonParser().parse(kept(kind).toString()).getAsJsonArray();
    }

    /**
     * Records that the store was paid for a purchase token, as the store tells the server. The
     * store stand-in never pays, so only a test that plays the store calls this.
     */
    public synchronized void confirmPurchase(String purchaseToken) {
        mPaidPurchases.add(purchaseToken);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(ex.getRequestHeaders(), ex.getRequestMethod(), path, query, body);
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e));
        } catch (IOException e) {
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private Reply route(Headers h, String method, String path, Map<String, String> query, String body)
            throws IOException {
        Matcher meta = META_PATH.matcher(path);
        if (meta.matches() && "GET".equals(method)) {
            // The app asks for /{second-last char}/{last char}/{id}.json
            String id = meta.group(3);
            return id.endsWith(meta.group(1) + meta.group(2)) ? file("/videos/" + id + ".json", null) : notFound();
        }
        if (path.startsWith("/prefs/")) {
            return preferences(h, method, path.substring("/prefs".length()), body);
        }
        if (path.startsWith("/fantasy/") && "GET".equals(method)) {
            return fantasy(path.substring("/fantasy".length()), query);
        }
        return switch (method + " " + path) {
            case "POST /auth/register" -> register(parse(body));
            case "PUT /auth/login" -> login(parse(body));
            case "POST /auth/authtoken" -> refresh(parse(body));
            case "PUT /auth/fantasy" -> fantasyLogin(query.get("usercredentials"));
            case "POST /fans/rs/forgot-password" -> passwordReset(params(body).get("email"));
            case "GET /ent/entitlements" -> entitlement(h);
            case "PUT /ent/entitlements" -> purchase(h, parse(body));
            case "GET /reco/videos/" -> json(200, feed(query.get("username")));
            case "POST /reco/user/scores/" -> score(h, parse(body));
            case "POST /alerts/registration" -> store("registrations", parse(body));
            case "POST /api/index.php" -> note(query.get("method"), params(body));
            case "GET /feeds/channelVideos.json" -> channelVideos(query.get("channelId"));
            default -> "GET".equals(method) ? file(path, query.get("_s")) : notFound();
        };
    }

    // ---- sign-in

    private Reply register(JsonObject body) {
        JsonObject credentials = body.getAsJsonObject("credentials");
        String username = str(credentials, "username");
        String email = str(body, "email");
        // Codes the registration form reads (BaseRegisterFragment)
        if (isEmpty(username)) {
            return authError(400, 2003, "A username is required.");
        } else if (isEmpty(str(credentials, "password"))) {
            return authError(400, 2007, "A password is required.");
        } else if (isEmpty(email)) {
            return authError(400, 463, "An e-mail address is required.");
        } else if (mUsers.containsKey(username)) {
            return authError(409, 2015, "That username is already taken.");
        } else if (userByEmail(email) != null) {
            return authError(409, 463, "That e-mail address is already registered.");
        }
        JsonObject user = parse(body.toString());
        user.remove("credentials");
        user.addProperty("username", username);
        user.addProperty("password", str(credentials, "password"));
        user.addProperty("status", "REGISTERED");
        mUsers.put(username, user);
        JsonObject reply = signIn(user);
        reply.addProperty("isNew", true);
        return json(200, reply);
    }

    private Reply login(JsonObject body) {
        JsonObject credentials = body.getAsJsonObject("credentials");
        String name = str(credentials, "username");
        JsonObject user = mUsers.containsKey(name) ? mUsers.get(name) : userByEmail(name);
        if (user == null || !str(user, "password").equals(str(credentials, "password"))) {
            // 403, not 401: the JDK's HttpURLConnection drops the body of a 401 to a request with a body
            return error(403, "Invalid username or password.");
        }
        JsonObject reply = signIn(user);
        reply.addProperty("isNew", user.has("isNew") && user.get("isNew").getAsBoolean());
        return json(200, reply);
    }

    /** Opens a session: token, expiry, user credential (for refresh and fantasy), device id. */
    private JsonObject signIn(JsonObject user) {
        String username = str(user, "username");
        JsonObject reply = newToken(username, "authtoken");
        String credential = UUID.randomUUID().toString();
        mCredentials.put(credential, username);
        if (!user.has("deviceId")) {
            user.addProperty("deviceId", UUID.randomUUID().toString());
        }
        JsonObject who = new JsonObject();
        who.addProperty("username", username);
        who.addProperty("email", str(user, "email"));
        reply.addProperty("usercredential", credential);
        reply.add("user", who);
        reply.addProperty("nflNowDeviceId", str(user, "deviceId"));
        reply.addProperty("response_status", "SUCCESS");
        return reply;
    }

    /** A new auth token under the given key, with its ISO-8601 expiry as "timestamp". */
    private JsonObject newToken(String username, String key) {
        String token = UUID.randomUUID().toString();
        Instant expiry = Instant.now().plus(TOKEN_LIFETIME).truncatedTo(ChronoUnit.SECONDS);
        mSessions.put(token, new Session(username, expiry));
        JsonObject reply = new JsonObject();
        reply.addProperty(key, token);
        reply.addProperty("timestamp", expiry.toString());
        return reply;
    }

    private Reply refresh(JsonObject body) {
        String username = mCredentials.get(str(body, "usercredential"));
        return username == null ? error(403, "Unknown user credential.")
                : json(200, newToken(username, "authToken"));
    }

    private Reply fantasyLogin(String credential) {
        JsonObject user = mUsers.get(mCredentials.get(credential));
        if (user == null) {
            return error(403, "Unknown user credential.");
        } else if (isEmpty(str(user, "fantasyUserId"))) {
            return error(404, "This user has no fantasy account.");
        }
        String token = UUID.randomUUID().toString();
        mFantasyTokens.put(token, str(user, "fantasyUserId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("fantasy_authtoken", token);
        reply.addProperty("fantasy_userid", str(user, "fantasyUserId"));
        return json(200, reply);
    }

    /**
     * Does less than a real password reset: it sends no e-mail and leaves the stored password
     * unchanged. It only checks whether some user's e-mail address matches, ignoring case, and
     * then answers with status SENT; a missing address or one that no account uses gets a 404 with
     * an error message.
     */
    private Reply passwordReset(String email) {
        JsonObject reply = new JsonObject();
        reply.addProperty("email", email);
        if (email == null || userByEmail(email) == null) {
            reply.addProperty("error", "No account uses that e-mail address.");
            return json(404, reply);
        }
        reply.addProperty("status", "SENT");
        return json(200, reply);
    }

    /** The user whose X-USER-ID and X-NFLNOW-AUTH-TOKEN match a live session, or null. */
    private JsonObject authorized(Headers h) {
        Session session = mSessions.get(h.getFirst("X-NFLNOW-AUTH-TOKEN"));
        boolean valid = session != null && session.user().equals(h.getFirst("X-USER-ID"))
                && session.expiry().isAfter(Instant.now());
        return valid ? mUsers.get(session.user()) : null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : mUsers.values()) {
            if (email.equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    // ---- entitlements

    private Reply entitlement(Headers h) {
        JsonObject user = authorized(h);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", user == null ? "ANONYMOUS" : str(user, "status"));
        reply.addProperty("success", true);
        return json(200, reply);
    }

    /**
     * A purchase counts only when the store has confirmed its token (transactionId) as paid; the
     * store stand-in never pays, so by default none does.
     */
    private Reply purchase(Headers h, JsonObject body) {
        JsonObject user = authorized(h);
        if (user == null) {
            return error(401, "Sign in first.");
        }
        if (mPaidPurchases.remove(str(body, "transactionId"))) {
            user.addProperty("status", "SUBSCRIBED");
            return noContent();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", str(user, "status"));
        reply.addProperty("success", false);
        reply.addProperty("errorCode", 402);
        reply.addProperty("errorMessage", "The store has not confirmed a payment for this purchase.");
        return json(402, reply);
    }

    // ---- preferences

    private Reply preferences(Headers h, String method, String path, String body) {
        JsonObject user = authorized(h);
        if (user == null) {
            return error(401, "Sign in first.");
        }
        JsonObject prefs = prefs(user);
        JsonObject favourites = prefs.getAsJsonObject("favoritesPreferences");
        JsonObject fantasy = prefs.getAsJsonObject("fantasyPreferences");
        boolean add = "POST".equals(method);
        Matcher m;
        if ("GET".equals(method) && "/preferences".equals(path)) {
            return json(200, prefs);
        } else if ("PUT".equals(method) && path.matches("/preferences/fantasy/flag/(true|false)")) {
            fantasy.addProperty("includeFantasy", path.endsWith("true"));
        } else if (!add && !"DELETE".equals(method)) {
            return notFound();
        } else if ((m = Pattern.compile("^/messaging/excluded/(notifications|appAlerts)/([^/]+)$").matcher(path)).matches()) {
            toggle(prefs.getAsJsonObject("messaging").getAsJsonArray("excluded" + capital(m.group(1))), m.group(2), add);
        } else if ((m = Pattern.compile("^/preferences/favorites/(teams|players)/([^/]+)$").matcher(path)).matches()) {
            toggle(favourites.getAsJsonArray("favorite" + capital(m.group(1))), m.group(2), add);
        } else if (!add && path.matches("/preferences/favorites/(teams|players)")) {
            favourites.add("favorite" + capital(path.substring(path.lastIndexOf('/') + 1)), new JsonArray());
        } else if ("/preferences/fantasy/teams".equals(path)) {
            fantasy.add("fantasyTeams", add ? new JsonParser().parse(body).getAsJsonArray() : new JsonArray());
        } else if ((m = Pattern.compile("^/preferences/fantasy/leagues/([^/]+)/teams/([^/]+)$").matcher(path)).matches()) {
            JsonArray teams = new JsonArray();
            for (JsonElement team : fantasy.getAsJsonArray("fantasyTeams")) {
                if (!m.group(1).equals(str(team.getAsJsonObject(), "leagueId"))
                        || !m.group(2).equals(str(team.getAsJsonObject(), "teamId"))) {
                    teams.add(team);
                }
            }
            if (add) {
                JsonObject team = new JsonObject();
                team.addProperty("leagueId", m.group(1));
                team.addProperty("teamId", m.group(2));
                teams.add(team);
            }
            fantasy.add("fantasyTeams", teams);
        } else {
            return notFound();
        }
        return noContent();
    }

    /** The user's preferences, completed with empty lists where the data folder gives none. */
    private static JsonObject prefs(JsonObject user) {
        JsonObject prefs = child(user, "preferences");
        list(child(prefs, "messaging"), "excludedNotifications");
        list(child(prefs, "messaging"), "excludedAppAlerts");
        list(child(prefs, "favoritesPreferences"), "favoriteTeams");
        list(child(prefs, "favoritesPreferences"), "favoritePlayers");
        JsonObject fantasy = child(prefs, "fantasyPreferences");
        list(fantasy, "fantasyTeams");
        if (!fantasy.has("includeFantasy")) {
            fantasy.addProperty("includeFantasy", false);
        }
        return prefs;
    }

    private static void toggle(JsonArray list, String value, boolean add) {
        JsonPrimitive item = new JsonPrimitive(value);
        if (!add) {
            list.remove(item);
        } else if (!list.contains(item)) {
            list.add(item);
        }
    }

    // ---- personalization

    private Reply score(Headers h, JsonObject score) throws IOException {
        JsonObject user = authorized(h);
        if (user == null) {
            return error(401, "Sign in first.");
        } else if (str(score, "video") == null || !VOTE_WEIGHTS.containsKey(String.valueOf(str(score, "vote")))) {
            return error(400, "A score needs a video and a known vote.");
        }
        score.addProperty("username", str(user, "username"));
        kept("scores").add(score);
        JsonArray ids = new JsonArray();
        for (JsonElement pair : feed(str(user, "username"))) {
            ids.add(pair.getAsJsonArray().get(0));
        }
        return json(200, ids);
    }

    /**
     * The user's feed as [id, score] pairs, best first: every catalogue video gets the weights of
     * its teams, players and topics, learnt from the user's votes on other videos and from the
     * favourite teams and players; a video the user scored below zero is left out. Ties keep the
     * newest first.
     */
    private JsonArray feed(String username) throws IOException {
        Map<String, JsonObject> catalogue = catalogue();
        Map<String, Double> own = new HashMap<>();
        Map<String, Double> weights = new HashMap<>();
        for (JsonElement element : kept("scores")) {
            JsonObject score = element.getAsJsonObject();
            if (str(score, "username").equals(username)) {
                double weight = VOTE_WEIGHTS.getOrDefault(str(score, "vote"), 0);
                own.merge(str(score, "video"), weight, Double::sum);
                if (catalogue.containsKey(str(score, "video"))) {
                    for (String tag : tags(catalogue.get(str(score, "video")))) {
                        weights.merge(tag, weight, Double::sum);
                    }
                }
            }
        }
        JsonObject user = username == null ? null : mUsers.get(username);
        if (user != null) {
            JsonObject favourites = prefs(user).getAsJsonObject("favoritesPreferences");
            for (String key : List.of("favoriteTeams", "favoritePlayers")) {
                for (JsonElement tag : favourites.getAsJsonArray(key)) {
                    weights.merge(tag.getAsString(), FAVOURITE_WEIGHT, Double::sum);
                }
            }
        }
        List<Map.Entry<String, Double>> ranked = new ArrayList<>();
        for (Map.Entry<String, JsonObject> video : catalogue.entrySet()) {
            double score = own.getOrDefault(video.getKey(), 0.0);
            if (score >= 0) {
                for (String tag : tags(video.getValue())) {
                    score += weights.getOrDefault(tag, 0.0);
                }
                ranked.add(Map.entry(video.getKey(), score));
            }
        }
        ranked.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        JsonArray feed = new JsonArray();
        for (Map.Entry<String, Double> video : ranked) {
            JsonArray pair = new JsonArray();
            pair.add(new JsonPrimitive(video.getKey()));
            pair.add(new JsonPrimitive(video.getValue()));
            feed.add(pair);
        }
        return feed;
    }

    /** Every video of the videos folder by id, newest first. */
    private Map<String, JsonObject> catalogue() throws IOException {
        List<JsonObject> videos = new ArrayList<>();
        File[] files = new File(mDataDir, "videos").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            videos.add(readJson("videos/" + file.getName()).getAsJsonObject());
        }
        videos.sort(Comparator.comparing((JsonObject v) -> String.valueOf(str(v, "originalPublishDate"))).reversed());
        Map<String, JsonObject> catalogue = new LinkedHashMap<>();
        for (JsonObject video : videos) {
            catalogue.put(str(video, "cmsId"), video);
        }
        return catalogue;
    }

    private static List<String> tags(JsonObject video) {
        List<String> tags = new ArrayList<>();
        for (String key : List.of("teams", "players", "topics")) {
            if (video.has(key)) {
                for (JsonElement tag : video.getAsJsonArray(key)) {
                    tags.add(tag.getAsString());
                }
            }
        }
        return tags;
    }

    // ---- content

    /** The channel of that id in feeds/channels.json, with its "videos" ids as full metadata. */
    private Reply channelVideos(String channelId) throws IOException {
        JsonObject channel = find(readJson("feeds/channels.json").getAsJsonObject().getAsJsonArray("channelList"),
                "id", channelId);
        if (channel == null) {
            return notFound();
        }
        Map<String, JsonObject> catalogue = catalogue();
        JsonArray videos = new JsonArray();
        for (JsonElement id : channel.getAsJsonArray("videos")) {
            if (catalogue.containsKey(id.getAsString())) {
                videos.add(catalogue.get(id.getAsString()));
            }
        }
        channel.remove("videos");
        JsonObject reply = new JsonObject();
        reply.add("channel", channel);
        reply.add("videos", videos);
        return json(200, reply);
    }

    private Reply file(String path, String selector) throws IOException {
        File file = new File(mDataDir, path);
        if (path.contains("..") || !file.isFile()) {
            return notFound();
        } else if (!path.endsWith(".json")) {
            String type = TYPES.get(path.substring(path.lastIndexOf('.') + 1));
            return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        }
        JsonElement document = readJson(path);
        if (selector != null) {
            document = select(document, selector);
        }
        return document == null ? notFound() : json(200, document);
    }

    /** Applies a feed selector: /member, or /member[key="text" and key=number] on an array. */
    private static JsonElement select(JsonElement document, String selector) {
        Matcher m = SELECTOR.matcher(selector.trim());
        if (!m.matches() || !document.isJsonObject()) {
            return null;
        }
        JsonElement member = document.getAsJsonObject().get(m.group(1));
        if (member == null || m.group(2) == null || !member.isJsonArray()) {
            return member;
        }
        JsonArray selected = new JsonArray();
        for (JsonElement item : member.getAsJsonArray()) {
            boolean match = item.isJsonObject();
            for (String condition : m.group(2).split("\\s+and\\s+")) {
                String[] pair = condition.split("=", 2);
                JsonElement value = match ? item.getAsJsonObject().get(pair[0].trim()) : null;
                match = value != null && value.isJsonPrimitive()
                        && value.getAsString().equals(pair[1].trim().replace("\"", ""));
            }
            if (match) {
                selected.add(item);
            }
        }
        return selected;
    }

    // ---- fantasy

    private Reply fantasy(String path, Map<String, String> query) throws IOException {
        String fantasyUser = mFantasyTokens.get(query.get("authToken"));
        if (fantasyUser == null) {
            return error(401, "Unknown fantasy token.");
        }
        // Only leagues in which this fantasy user owns a team
        JsonObject league = null;
        JsonArray myTeams = new JsonArray();
        for (JsonElement element : readJson("fantasy.json").getAsJsonObject().getAsJsonArray("leagues")) {
            JsonObject candidate = element.getAsJsonObject();
            for (JsonElement team : candidate.getAsJsonArray("teams")) {
                if (fantasyUser.equals(str(team.getAsJsonObject(), "owner"))) {
                    JsonObject mine = new JsonObject();
                    mine.addProperty("leagueId", str(candidate, "id"));
                    mine.addProperty("teamId", str(team.getAsJsonObject(), "id"));
                    mine.addProperty("teamName", str(team.getAsJsonObject(), "name"));
                    mine.addProperty("logoUrl", str(team.getAsJsonObject(), "logoUrl"));
                    mine.addProperty("leagueName", str(candidate, "name"));
                    myTeams.add(mine);
                    if (str(candidate, "id").equals(query.get("leagueId"))) {
                        league = candidate;
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        JsonArray leagues = new JsonArray();
        reply.add("leagues", "/user/leagues".equals(path) ? myTeams : leagues);
        JsonObject team = league == null ? null : find(league.getAsJsonArray("teams"), "id", query.get("teamId"));
        if ("/user/leagues".equals(path)) {
            return json(200, reply);
        } else if (team == null) {
            return notFound();
        } else if ("/league/team/roster".equals(path)) {
            JsonObject roster = new JsonObject();
            roster.addProperty("id", str(team, "id"));
            roster.addProperty("name", str(team, "name"));
            roster.add("rosters", team.get("rosters"));
            JsonObject rosterLeague = new JsonObject();
            rosterLeague.addProperty("id", str(league, "id"));
            rosterLeague.addProperty("name", str(league, "name"));
            rosterLeague.addProperty("season", str(league, "season"));
            rosterLeague.add("teams", new JsonArray());
            rosterLeague.getAsJsonArray("teams").add(roster);
            leagues.add(rosterLeague);
        } else if ("/league/team/matchup".equals(path)) {
            for (JsonElement element : league.getAsJsonArray("matchups")) {
                JsonObject game = element.getAsJsonObject();
                if (str(game, "week").equals(query.get("week"))
                        && (str(team, "id").equals(str(game, "homeTeam")) || str(team, "id").equals(str(game, "awayTeam")))) {
                    JsonObject matchup = new JsonObject();
                    matchup.add("homeTeam", side(league, str(game, "homeTeam"), str(game, "homePts")));
                    matchup.add("awayTeam", side(league, str(game, "awayTeam"), str(game, "awayPts")));
                    JsonObject entry = new JsonObject();
                    entry.add("matchup", matchup);
                    leagues.add(entry);
                }
            }
        } else {
            return notFound();
        }
        return json(200, reply);
    }

    private static JsonObject side(JsonObject league, String teamId, String points) {
        JsonObject team = find(league.getAsJsonArray("teams"), "id", teamId);
        JsonObject side = new JsonObject();
        side.addProperty("id", teamId);
        side.addProperty("logoUrl", str(team, "logoUrl"));
        side.addProperty("name", str(team, "name"));
        side.addProperty("record", str(team, "record"));
        side.addProperty("pts", points);
        return side;
    }

    // ---- alerts and HelpSpot

    private Reply store(String kind, JsonObject item) {
        kept(kind).add(item);
        return noContent();
    }

    private Reply note(String method, Map<String, String> form) {
        if (!"request.create".equals(method)) {
            return notFound();
        }
        int id = kept("notes").size() + 1;
        JsonObject note = mGson.toJsonTree(form).getAsJsonObject();
        note.addProperty("xRequest", id);
        kept("notes").add(note);
        JsonObject reply = new JsonObject();
        reply.addProperty("xRequest", id);
        return json(200, reply);
    }

    // ---- helpers

    private JsonArray kept(String kind) {
        return mStored.computeIfAbsent(kind, k -> new JsonArray());
    }

    /** A JSON file of the data folder with the placeholder replaced, or null. */
    private JsonElement readJson(String path) throws IOException {
        File file = new File(mDataDir, path);
        return file.isFile() ? new JsonParser().parse(Files.readString(file.toPath()).replace(PLACEHOLDER, mBase)) : null;
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement item : array) {
            if (item.getAsJsonObject().has(key) && str(item.getAsJsonObject(), key).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    private static JsonArray list(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String capital(String word) {
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return json(status, body);
    }

    /** The error body registration reads (AuthenticationErrorData). */
    private Reply authError(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("errorMessage", message);
        return json(status, body);
    }

    private Reply notFound() {
        return error(404, "Not found");
    }

    private static Reply noContent() {
        return new Reply(204, "text/plain", new byte[0]);
    }
}
