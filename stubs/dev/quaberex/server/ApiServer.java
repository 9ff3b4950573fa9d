/*
 * Stand-in for the app's server (the Quaberex REST API), which can't be had here.
 *
 * A small working HTTP server on 127.0.0.1 (a given port, or a free one with port 0), all state in
 * memory, serving exactly the endpoints the app calls (CallController, QuaberexBridge.buildRequest,
 * QuaberexRuntime.registerPushToken, SuspendBlock.kt's language sync) and doing the work they imply.
 * JSON in and out; every path is relative to the base URL that CONFIGURE gives the app.
 *
 * Sign-in: POST devices {code, name} with an account's sign-in code answers
 * {accountId, deviceId, token}; every other endpoint needs "Authorization: Bearer <token>" and
 * answers 401 without a valid one. Accounts come seeded: codes "alice" (Alice) and "bob" (Bob);
 * more with --account code:Name. Any account acts through the same API, so a second HTTP client
 * (a test, the start example) plays the other side of a call or a chat.
 *
 * Run alone: java -cp <classes and android-all> dev.quaberex.server.ApiServer [--port N]
 * [--account code:Name]... [--livekit-url URL] [--livekit-key KEY] [--livekit-secret SECRET]
 */
package dev.quaberex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ApiServer {
    /** Thrown by a handler to answer an error status. */
    static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        final String id;
        final String code;
        String name;
        String photoMime;
        String photoData;
        boolean presenceActive;
        long presenceRevision;
        Long deletionRequestedAt;

        Account(String id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }
    }

    static final class Device {
        final String id;
        final String accountId;
        final String token;
        final String name;
        final long createdAt;
        final Map<String, JSONObject> pushRegistrations = new LinkedHashMap<>();
        JSONObject notificationLanguage;

        Device(String id, String accountId, String token, String name, long createdAt) {
            this.id = id;
            this.accountId = accountId;
            this.token = token;
            this.name = name;
            this.createdAt = createdAt;
        }
    }

    static final class Call {
        final String id;
        final String caller;
        final String callee;
        final String media;
        final long createdAt;
        String state = "ringing";
        String reason;
        long revision = 1;
        String videoState = "off";
        String videoRequestId;
        String videoRequestedBy;
        final Set<String> operations = new HashSet<>();

        Call(String id, String caller, String callee, String media, long createdAt) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.media = media;
            this.createdAt = createdAt;
        }
    }

    static final class Message {
        final String id;
        final long seq;
        final String senderId;
        final String kind;
        final String text;
        final String mime;
        final String data;
        final long sentAt;

        Message(String id, long seq, String senderId, String kind, String text, String mime, String data, long sentAt) {
            this.id = id;
            this.seq = seq;
            this.senderId = senderId;
            this.kind = kind;
            this.text = text;
            this.mime = mime;
            this.data = data;
            this.sentAt = sentAt;
        }
    }

    static final class Chat {
        final String id;
        final String kind;
        final String title;
        final List<String> memberIds;
        final List<Message> messages = new ArrayList<>();
        final Set<String> pinnedBy = new HashSet<>();
        final Set<String> mutedBy = new HashSet<>();
        final Map<String, Long> readSeq = new HashMap<>();
        long updatedAt;

        Chat(String id, String kind, String title, List<String> memberIds, long updatedAt) {
            this.id = id;
            this.kind = kind;
            this.title = title;
            this.memberIds = memberIds;
            this.updatedAt = updatedAt;
        }
    }

    static final class Invitation {
        final String id;
        final String accountId;
        final String code;
        final long createdAt;

        Invitation(String id, String accountId, String code, long createdAt) {
            this.id = id;
            this.accountId = accountId;
            this.code = code;
            this.createdAt = createdAt;
        }
    }

    /** One endpoint's work. */
    interface Handler {
        Object get() throws JSONException;
    }

    private static final int PAGE = 50;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private final Map<String, Invitation> invitations = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    // The media endpoint that the app's shipped MediaConfig accepts (CallController.joinMedia).
    private String liveKitUrl = "wss://rtc.media.example";
    private String liveKitKey = "devkey";
    private String liveKitSecret = "secret";

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        addAccount("alice", "Alice");
        addAccount("bob", "Bob");
    }

    /** Starts the stand-in on 127.0.0.1 at [port] (0 picks a free one) with the two seeded accounts. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What CONFIGURE gives the app, for example http://127.0.0.1:8080/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an account signed in with [code]; its id is derived from the code, so it is the same on every run. */
    public synchronized String addAccount(String code, String name) {
        String id = UUID.nameUUIDFromBytes(("quaberex-account:" + code).getBytes(StandardCharsets.UTF_8)).toString();
        accounts.put(id, new Account(id, code, name));
        return id;
    }

    public synchronized void setLiveKit(String url, String key, String secret) {
        liveKitUrl = url;
        liveKitKey = key;
        liveKitSecret = secret;
    }

    /** Every request served so far, as "METHOD path body". */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        List<String[]> extra = new ArrayList<>();
        String url = null;
        String key = null;
        String secret = null;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--port": port = Integer.parseInt(value); i++; break;
                case "--account": extra.add(value.split(":", 2)); i++; break;
                case "--livekit-url": url = value; i++; break;
                case "--livekit-key": key = value; i++; break;
                case "--livekit-secret": secret = value; i++; break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ApiServer server = start(port);
        for (String[] account : extra) {
            server.addAccount(account[0], account.length > 1 ? account[1] : account[0]);
        }
        server.setLiveKit(url != null ? url : server.liveKitUrl, key != null ? key : server.liveKitKey,
            secret != null ? secret : server.liveKitSecret);
        System.out.println("API stand-in listening on " + server.baseUrl());
        synchronized (server) {
            for (Account account : server.accounts.values()) {
                System.out.println("  account " + account.name + ": sign-in code \"" + account.code + "\", id " + account.id);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            String method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String text;
            try (InputStream in = exchange.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Object result;
            synchronized (this) {
                log.add(method + " " + raw.substring(1) + (query != null ? "?" + query : "") + (text.isEmpty() ? "" : " " + text));
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                result = route(method, split(raw), parseQuery(query), body, authorization);
            }
            status = 200;
            answer = result.toString();
        } catch (Status e) {
            status = e.code;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException | IllegalArgumentException | ClassCastException e) {
            status = 400;
            answer = "{\"error\":\"bad_request\"}";
        } catch (RuntimeException e) {
            status = 500;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return values;
    }

    private Object route(String method, List<String> p, Map<String, String> query, JSONObject body, String authorization) throws JSONException {
        if (p.size() == 1 && p.get(0).equals("devices") && method.equals("POST")) {
            return signIn(body);
        }
        Device device = authenticate(authorization);
        Account me = accounts.get(device.accountId);
        String first = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        switch (first) {
            case "devices":
                if (n == 1) return only(method, "GET", () -> listDevices(device));
                break;
            case "contacts":
                if (n == 1) return only(method, "GET", () -> contacts(me));
                if (n == 3 && p.get(2).equals("photo")) return only(method, "GET", () -> photo(account(p.get(1))));
                break;
            case "push-registrations":
                if (n == 1) return only(method, "PUT", () -> registerPush(device, body));
                break;
            case "device-notification-language":
                if (n == 1) return only(method, "PUT", () -> notificationLanguage(device, body));
                break;
            case "calls":
                return routeCalls(method, p, body, me);
            case "chats":
                return routeChats(method, p, query, body, me);
            case "profile":
                if (n == 1 && method.equals("GET")) return profile(me);
                if (n == 1) return only(method, "PUT", () -> updateProfile(me, body));
                if (n == 2 && p.get(1).equals("photo")) return only(method, "GET", () -> photo(me));
                if (n == 2 && p.get(1).equals("summary")) return only(method, "GET", () -> summary(me));
                break;
            case "presence":
                if (n == 1 && method.equals("GET")) return presence();
                if (n == 1) return only(method, "PUT", () -> setPresence(me, body));
                break;
            case "beta":
                if (n == 2 && p.get(1).equals("permissions")) {
                    return only(method, "GET", () -> new JSONObject().put("canInvite", true));
                }
                if (n == 2 && p.get(1).equals("invitations") && method.equals("GET")) return listInvitations(me);
                if (n == 2 && p.get(1).equals("invitations")) return only(method, "POST", () -> createInvitation(me));
                if (n == 3 && p.get(1).equals("invitations")) return only(method, "DELETE", () -> revokeInvitation(me, p.get(2)));
                break;
            case "account":
                if (n == 2 && p.get(1).equals("deletion-request") && method.equals("GET")) return deletionRequest(me);
                if (n == 2 && p.get(1).equals("deletion-request")) {
                    return only(method, "POST", () -> requestDeletion(me, body));
                }
                break;
            default:
                break;
        }
        throw new Status(404, "not_found");
    }

    /** Runs [handler] only for the [expected] method. */
    private static Object only(String method, String expected, Handler handler) throws JSONException {
        if (!method.equals(expected)) throw new Status(405, "method_not_allowed");
        return handler.get();
    }

    // ---- sign-in and devices ----

    private JSONObject signIn(JSONObject body) throws JSONException {
        String code = body.getString("code");
        for (Account account : accounts.values()) {
            if (account.code.equals(code)) {
                String token = newToken();
                Device device = new Device(UUID.randomUUID().toString(), account.id, token,
                    body.optString("name", "device"), System.currentTimeMillis());
                devices.put(device.id, device);
                return new JSONObject().put("accountId", account.id).put("deviceId", device.id).put("token", token);
            }
        }
        throw new Status(401, "unknown_code");
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private Device authenticate(String authorization) throws JSONException {
        if (authorization != null && authorization.startsWith("Bearer ")) {
            String token = authorization.substring(7);
            for (Device device : devices.values()) {
                if (device.token.equals(token)) return device;
            }
        }
        throw new Status(401, "unauthorized");
    }

    private JSONArray listDevices(Device current) throws JSONException {
        JSONArray list = new JSONArray();
        for (Device device : devices.values()) {
            if (device.accountId.equals(current.accountId)) {
                list.put(new JSONObject().put("id", device.id).put("name", device.name)
                    .put("createdAt", device.createdAt).put("current", device == current));
            }
        }
        return list;
    }

    private JSONObject registerPush(Device device, JSONObject body) throws JSONException {
        String provider = body.getString("provider");
        device.pushRegistrations.put(provider, new JSONObject().put("provider", provider)
            .put("environment", body.getString("environment")).put("token", body.getString("token")));
        return new JSONObject().put("ok", true);
    }

    private JSONObject notificationLanguage(Device device, JSONObject body) throws JSONException {
        String language = body.getString("language");
        long revision = body.getLong("revision");
        // An older revision than the one stored is not applied.
        if (device.notificationLanguage != null && revision < device.notificationLanguage.getLong("revision")) {
            return new JSONObject().put("ok", false);
        }
        device.notificationLanguage = new JSONObject().put("language", language).put("revision", revision);
        return new JSONObject().put("ok", true);
    }

    // ---- accounts, contacts, profile, presence ----

    private Account account(String id) throws JSONException {
        Account account = accounts.get(id);
        if (account == null) throw new Status(404, "unknown_account");
        return account;
    }

    private static JSONObject person(Account account) throws JSONException {
        return new JSONObject().put("id", account.id).put("name", account.name).put("hasPhoto", account.photoData != null);
    }

    private JSONArray contacts(Account me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account account : accounts.values()) {
            if (account != me) list.put(person(account));
        }
        return list;
    }

    private static JSONObject photo(Account account) throws JSONException {
        if (account.photoData == null) throw new Status(404, "no_photo");
        return new JSONObject().put("mime", account.photoMime).put("data", account.photoData);
    }

    private static JSONObject profile(Account me) throws JSONException {
        return person(me);
    }

    private static JSONObject updateProfile(Account me, JSONObject body) throws JSONException {
        String name = body.getString("name").trim();
        if (name.isEmpty()) throw new Status(400, "empty_name");
        JSONObject photo = body.optJSONObject("photo");
        me.name = name;
        if (photo != null) {
            me.photoMime = photo.getString("mime");
            me.photoData = photo.getString("data");
        }
        return person(me);
    }

    private JSONObject summary(Account me) throws JSONException {
        int count = 0;
        long unread = 0;
        for (Chat chat : chats.values()) {
            if (!chat.memberIds.contains(me.id)) continue;
            count++;
            unread += unread(chat, me);
        }
        return person(me).put("chats", count).put("unread", unread);
    }

    private JSONArray presence() throws JSONException {
        JSONArray list = new JSONArray();
        for (Account account : accounts.values()) {
            list.put(new JSONObject().put("accountId", account.id).put("active", account.presenceActive)
                .put("revision", account.presenceRevision));
        }
        return list;
    }

    /** Only the account's own presence, and only with a newer revision than the stored one. */
    private static JSONObject setPresence(Account me, JSONObject body) throws JSONException {
        if (!me.id.equals(body.getString("accountId"))) throw new Status(403, "not_own_presence");
        long revision = body.getLong("revision");
        if (revision <= me.presenceRevision) throw new Status(409, "stale_revision");
        me.presenceActive = body.getBoolean("active");
        me.presenceRevision = revision;
        return new JSONObject().put("accountId", me.id).put("active", me.presenceActive).put("revision", revision);
    }

    private JSONArray listInvitations(Account me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Invitation invitation : invitations.values()) {
            if (invitation.accountId.equals(me.id)) list.put(invitation(invitation));
        }
        return list;
    }

    private static JSONObject invitation(Invitation invitation) throws JSONException {
        return new JSONObject().put("id", invitation.id).put("code", invitation.code).put("createdAt", invitation.createdAt);
    }

    private JSONObject createInvitation(Account me) throws JSONException {
        Invitation invitation = new Invitation(UUID.randomUUID().toString(), me.id,
            newToken().substring(0, 8), System.currentTimeMillis());
        invitations.put(invitation.id, invitation);
        return invitation(invitation);
    }

    private JSONObject revokeInvitation(Account me, String id) throws JSONException {
        Invitation invitation = invitations.get(id);
        if (invitation == null || !invitation.accountId.equals(me.id)) throw new Status(404, "unknown_invitation");
        invitations.remove(id);
        return new JSONObject().put("ok", true);
    }

    private static JSONObject deletionRequest(Account me) throws JSONException {
        JSONObject answer = new JSONObject().put("requested", me.deletionRequestedAt != null);
        if (me.deletionRequestedAt != null) answer.put("requestedAt", me.deletionRequestedAt);
        return answer;
    }

    private static JSONObject requestDeletion(Account me, JSONObject body) throws JSONException {
        if (!me.id.equals(body.getString("expectedAccountId"))) throw new Status(409, "account_mismatch");
        if (me.deletionRequestedAt == null) me.deletionRequestedAt = System.currentTimeMillis();
        return deletionRequest(me);
    }

    // ---- calls ----

    private Object routeCalls(String method, List<String> p, JSONObject body, Account me) throws JSONException {
        int n = p.size();
        if (n == 1 && method.equals("GET")) return listCalls(me);
        if (n == 1) return only(method, "POST", () -> createCall(me, body));
        Call call = calls.get(p.get(1));
        if (call == null || !(call.caller.equals(me.id) || call.callee.equals(me.id))) throw new Status(404, "unknown_call");
        if (n == 2) return only(method, "GET", () -> callJson(call));
        if (n == 3 && p.get(2).equals("actions")) return only(method, "POST", () -> act(call, me, body));
        if (n == 3 && p.get(2).equals("media-token")) return only(method, "POST", () -> mediaToken(call, me));
        throw new Status(404, "not_found");
    }

    private static JSONObject callJson(Call call) throws JSONException {
        // No reason until the call ends (JSONObject.put drops a null value).
        return new JSONObject()
            .put("id", call.id)
            .put("caller", call.caller)
            .put("callee", call.callee)
            .put("state", call.state)
            .put("reason", call.reason)
            .put("media", call.media)
            .put("revision", call.revision)
            .put("video_state", call.videoState)
            .put("video_request_id", call.videoRequestId == null ? JSONObject.NULL : call.videoRequestId)
            .put("video_requested_by", call.videoRequestedBy == null ? JSONObject.NULL : call.videoRequestedBy)
            .put("created_at", call.createdAt);
    }

    /** The account's calls, newest first. */
    private JSONArray listCalls(Account me) throws JSONException {
        List<Call> mine = new ArrayList<>();
        for (Call call : calls.values()) {
            if (call.caller.equals(me.id) || call.callee.equals(me.id)) mine.add(call);
        }
        Collections.reverse(mine);
        JSONArray list = new JSONArray();
        for (Call call : mine) list.put(callJson(call));
        return list;
    }

    /** The client's id names the call, so a repeated start answers the call it created. */
    private JSONObject createCall(Account me, JSONObject body) throws JSONException {
        String id = UUID.fromString(body.getString("id")).toString();
        Call existing = calls.get(id);
        if (existing != null) {
            if (!existing.caller.equals(me.id)) throw new Status(409, "call_exists");
            return callJson(existing);
        }
        Account callee = account(body.getString("callee"));
        if (callee == me) throw new Status(400, "self_call");
        String media = body.optString("media", "audio").equals("video") ? "video" : "audio";
        Call call = new Call(id, me.id, callee.id, media, System.currentTimeMillis());
        calls.put(id, call);
        return callJson(call);
    }

    /**
     * One action on a call, against the revision the client holds: a stale revision answers 409,
     * as does an action the call's state or the actor's side doesn't allow. A repeated operation id
     * answers the call as it is. Every change raises the revision.
     */
    private JSONObject act(Call call, Account me, JSONObject body) throws JSONException {
        String operationId = body.getString("operationId");
        if (call.operations.contains(operationId)) return callJson(call);
        if (body.getLong("revision") != call.revision) throw new Status(409, "stale_revision");
        String action = body.getString("action");
        String videoRequestId = body.has("videoRequestId") && !body.isNull("videoRequestId") ? body.getString("videoRequestId") : null;
        boolean isCaller = call.caller.equals(me.id);
        boolean live = !call.state.equals("ended");
        switch (action) {
            case "answer":
                require(!isCaller && call.state.equals("ringing"));
                call.state = "connecting";
                // Answering a video call with its request id (the call id) turns its video on.
                if (call.media.equals("video") && call.id.equals(videoRequestId)) {
                    call.videoState = "enabled";
                    call.videoRequestId = call.id;
                    call.videoRequestedBy = call.caller;
                }
                break;
            case "decline":
                require(!isCaller && call.state.equals("ringing"));
                end(call, "declined");
                break;
            case "cancel":
                require(isCaller && call.state.equals("ringing"));
                end(call, "cancelled");
                break;
            case "end":
                require(live);
                end(call, "ended");
                break;
            case "failed":
                require(live);
                end(call, "failed");
                break;
            case "connected":
                require(call.state.equals("connecting") || call.state.equals("active"));
                // The first participant whose media flows makes the call active; later ones change nothing.
                if (call.state.equals("active")) {
                    call.operations.add(operationId);
                    return callJson(call);
                }
                call.state = "active";
                break;
            case "video_request":
                require(call.state.equals("active") && call.videoState.equals("off"));
                call.videoState = "requested";
                call.videoRequestId = operationId;
                call.videoRequestedBy = me.id;
                break;
            case "video_accept":
                require(call.state.equals("active") && call.videoState.equals("requested")
                    && call.videoRequestId.equals(videoRequestId) && !me.id.equals(call.videoRequestedBy));
                call.videoState = "enabled";
                break;
            case "video_decline":
                require(call.state.equals("active") && !call.videoState.equals("off") && call.videoRequestId.equals(videoRequestId));
                videoOff(call);
                break;
            case "video_stop":
                require(call.state.equals("active") && !call.videoState.equals("off")
                    && (videoRequestId == null || videoRequestId.equals(call.videoRequestId)));
                videoOff(call);
                break;
            default:
                throw new Status(400, "unknown_action");
        }
        call.operations.add(operationId);
        call.revision++;
        return callJson(call);
    }

    private static void require(boolean allowed) {
        if (!allowed) throw new Status(409, "action_not_allowed");
    }

    private static void end(Call call, String reason) throws JSONException {
        call.state = "ended";
        call.reason = reason;
        videoOff(call);
    }

    private static void videoOff(Call call) throws JSONException {
        call.videoState = "off";
        call.videoRequestId = null;
        call.videoRequestedBy = null;
    }

    /** A LiveKit access token (HS256 JWT) for the call's room, once the call is answered. */
    private JSONObject mediaToken(Call call, Account me) throws JSONException {
        require(call.state.equals("connecting") || call.state.equals("active"));
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject()
            .put("iss", liveKitKey)
            .put("sub", me.id)
            .put("name", me.name)
            .put("nbf", now)
            .put("exp", now + 6 * 3600)
            .put("video", new JSONObject().put("room", call.id).put("roomJoin", true)
                .put("canPublish", true).put("canSubscribe", true));
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
            + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(liveKitSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = encoder.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
            return new JSONObject().put("url", liveKitUrl).put("token", unsigned + "." + signature);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- chats ----

    private Object routeChats(String method, List<String> p, Map<String, String> query, JSONObject body, Account me) throws JSONException {
        int n = p.size();
        if (n == 1) return only(method, "GET", () -> listChats(me, null));
        if (n == 2 && p.get(1).equals("search")) return only(method, "POST", () -> listChats(me, body.getString("query")));
        if (n == 2 && p.get(1).equals("direct")) return only(method, "POST", () -> openDirect(me, body));
        if (n == 2 && p.get(1).equals("groups")) return only(method, "POST", () -> createGroup(me, body));
        Chat chat = chats.get(p.get(1));
        if (chat == null || !chat.memberIds.contains(me.id)) throw new Status(404, "unknown_chat");
        String part = n > 2 ? p.get(2) : "";
        if (n == 3 && part.equals("messages") && method.equals("GET")) return messages(chat, query.get("before"));
        if (n == 3 && part.equals("messages")) {
            return only(method, "POST", () -> post(chat, me, body, "text", body.getString("text"), null, null));
        }
        if (n == 3 && part.equals("photos")) {
            return only(method, "POST", () -> post(chat, me, body, "photo", body.optString("text", null),
                body.getString("mime"), body.getString("data")));
        }
        if (n == 3 && part.equals("voice")) {
            return only(method, "POST", () -> post(chat, me, body, "voice", null, "audio/mp4", body.getString("data")));
        }
        if (n == 4 && (part.equals("photos") || part.equals("voice"))) {
            return only(method, "GET", () -> attachment(chat, part.equals("photos") ? "photo" : "voice", Long.parseLong(p.get(3))));
        }
        if (n == 3 && part.equals("pin")) {
            return only(method, "PUT", () -> flag(chat.pinnedBy, me, body.getBoolean("pinned"), chat));
        }
        if (n == 3 && part.equals("notifications")) {
            return only(method, "PUT", () -> flag(chat.mutedBy, me, body.getBoolean("muted"), chat));
        }
        if (n == 3 && part.equals("read")) return only(method, "PUT", () -> markRead(chat, me, body.getLong("seq")));
        if (n == 3 && part.equals("members")) return only(method, "GET", () -> members(chat));
        throw new Status(404, "not_found");
    }

    private long lastSeq(Chat chat) {
        return chat.messages.isEmpty() ? 0 : chat.messages.get(chat.messages.size() - 1).seq;
    }

    private long unread(Chat chat, Account me) {
        long read = chat.readSeq.getOrDefault(me.id, 0L);
        long count = 0;
        for (Message message : chat.messages) {
            if (message.seq > read && !message.senderId.equals(me.id)) count++;
        }
        return count;
    }

    /** A direct chat is titled with the other member's name, for each viewer. */
    private JSONObject chatJson(Chat chat, Account me) throws JSONException {
        String title = chat.title;
        JSONArray members = new JSONArray();
        for (String id : chat.memberIds) {
            Account member = accounts.get(id);
            members.put(person(member));
            if (chat.kind.equals("direct") && !id.equals(me.id)) title = member.name;
        }
        Message last = chat.messages.isEmpty() ? null : chat.messages.get(chat.messages.size() - 1);
        return new JSONObject()
            .put("id", chat.id)
            .put("kind", chat.kind)
            .put("title", title)
            .put("members", members)
            .put("pinned", chat.pinnedBy.contains(me.id))
            .put("muted", chat.mutedBy.contains(me.id))
            .put("readSeq", chat.readSeq.getOrDefault(me.id, 0L))
            .put("lastSeq", lastSeq(chat))
            .put("unread", unread(chat, me))
            .put("lastMessage", last == null ? JSONObject.NULL : messageJson(chat, last))
            .put("updatedAt", chat.updatedAt);
    }

    /** The account's chats, pinned first, then the most recently active; a query matches titles and member names. */
    private JSONArray listChats(Account me, String query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String needle = query == null ? null : query.toLowerCase(Locale.ROOT);
        for (Chat chat : chats.values()) {
            if (!chat.memberIds.contains(me.id)) continue;
            JSONObject json = chatJson(chat, me);
            if (needle != null && !json.getString("title").toLowerCase(Locale.ROOT).contains(needle)
                && !json.getJSONArray("members").toString().toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            found.add(json);
        }
        found.sort((a, b) -> a.optBoolean("pinned") != b.optBoolean("pinned")
            ? (a.optBoolean("pinned") ? -1 : 1)
            : Long.compare(b.optLong("updatedAt"), a.optLong("updatedAt")));
        return new JSONArray(found);
    }

    private JSONObject openDirect(Account me, JSONObject body) throws JSONException {
        Account peer = account(UUID.fromString(body.getString("peerId")).toString());
        if (peer == me) throw new Status(400, "self_chat");
        for (Chat chat : chats.values()) {
            if (chat.kind.equals("direct") && chat.memberIds.contains(me.id) && chat.memberIds.contains(peer.id)) {
                return chatJson(chat, me);
            }
        }
        List<String> members = new ArrayList<>();
        members.add(me.id);
        members.add(peer.id);
        Chat chat = new Chat(UUID.randomUUID().toString(), "direct", null, members, System.currentTimeMillis());
        chats.put(chat.id, chat);
        return chatJson(chat, me);
    }

    /** The client's id names the group, so a repeated create answers the group it made. */
    private JSONObject createGroup(Account me, JSONObject body) throws JSONException {
        String id = UUID.fromString(body.getString("id")).toString();
        Chat existing = chats.get(id);
        if (existing != null) {
            if (!existing.memberIds.contains(me.id)) throw new Status(409, "chat_exists");
            return chatJson(existing, me);
        }
        String title = body.getString("title").trim();
        if (title.isEmpty()) throw new Status(400, "empty_title");
        List<String> members = new ArrayList<>();
        members.add(me.id);
        JSONArray ids = body.getJSONArray("memberIds");
        for (int i = 0; i < ids.length(); i++) {
            String member = account(UUID.fromString(ids.getString(i)).toString()).id;
            if (!members.contains(member)) members.add(member);
        }
        Chat chat = new Chat(id, "group", title, members, System.currentTimeMillis());
        chats.put(id, chat);
        return chatJson(chat, me);
    }

    private static JSONObject messageJson(Chat chat, Message message) throws JSONException {
        JSONObject json = new JSONObject()
            .put("id", message.id)
            .put("chatId", chat.id)
            .put("seq", message.seq)
            .put("senderId", message.senderId)
            .put("kind", message.kind)
            .put("sentAt", message.sentAt);
        if (message.text != null) json.put("text", message.text);
        if (message.mime != null) json.put("mime", message.mime);
        return json;
    }

    /** At most 50 messages, oldest first: the latest ones, or the latest before seq [before]. */
    private JSONArray messages(Chat chat, String before) throws JSONException {
        long limit = before == null ? Long.MAX_VALUE : Long.parseLong(before);
        List<Message> page = new ArrayList<>();
        for (Message message : chat.messages) {
            if (message.seq < limit) page.add(message);
        }
        JSONArray list = new JSONArray();
        for (Message message : page.subList(Math.max(0, page.size() - PAGE), page.size())) {
            list.put(messageJson(chat, message));
        }
        return list;
    }

    /** The client's id names the message, so a repeated send answers the message it made. */
    private JSONObject post(Chat chat, Account me, JSONObject body, String kind, String text, String mime, String data) throws JSONException {
        String id = UUID.fromString(body.getString("id")).toString();
        for (Message message : chat.messages) {
            if (message.id.equals(id)) return messageJson(chat, message);
        }
        if (kind.equals("text") && text.trim().isEmpty()) throw new Status(400, "empty_text");
        if (data != null) Base64.getDecoder().decode(data);
        long now = System.currentTimeMillis();
        Message message = new Message(id, lastSeq(chat) + 1, me.id, kind, text, mime, data, now);
        chat.messages.add(message);
        chat.updatedAt = now;
        // The sender has read its own message.
        chat.readSeq.put(me.id, message.seq);
        return messageJson(chat, message);
    }

    private JSONObject attachment(Chat chat, String kind, long seq) throws JSONException {
        for (Message message : chat.messages) {
            if (message.seq == seq && message.kind.equals(kind)) {
                return new JSONObject().put("seq", seq).put("mime", message.mime).put("data", message.data);
            }
        }
        throw new Status(404, "unknown_" + kind);
    }

    private JSONObject flag(Set<String> holders, Account me, boolean on, Chat chat) throws JSONException {
        if (on) holders.add(me.id);
        else holders.remove(me.id);
        return chatJson(chat, me);
    }

    /** The read mark only moves forward, and never past the last message. */
    private JSONObject markRead(Chat chat, Account me, long seq) throws JSONException {
        long read = Math.max(chat.readSeq.getOrDefault(me.id, 0L), Math.min(seq, lastSeq(chat)));
        chat.readSeq.put(me.id, read);
        return new JSONObject().put("ok", true).put("readSeq", read);
    }

    private JSONArray members(Chat chat) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : chat.memberIds) list.put(person(accounts.get(id)));
        return list;
    }
}
