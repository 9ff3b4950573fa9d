/*
 * Tests the "dev.quaberex/chat" channel through app.call, which returns the answer or throws a
 * FlutterError. Each test signs in as Alice first, so requests carry her session. The error helper
 * turns a thrown code into a string for one-line checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatChannelTest {
    private static final String CHAT = "dev.quaberex/chat";

    // A chat method sends its REST request with the session and answers the server's JSON text.
    @Test
    public void chatRequestAnswersServerJson() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = new JSONArray(app.signIn("alice").participants).getJSONObject(0).getString("id");
            // openDirect answers the chat as JSON text, parsed here to reach its id and title.
            JSONObject chat = new JSONObject((String) app.call(CHAT, "openDirect", Map.of("peerId", bob)));
            assertEquals("Bob", chat.getString("title"));
            // send takes the chat id, a fresh message id and the text.
            app.call(CHAT, "send", Map.of("chatId", chat.getString("id"), "id", UUID.randomUUID().toString(), "text", "hi"));
            JSONArray messages = new JSONArray((String) app.call(CHAT, "messages", Map.of("chatId", chat.getString("id"))));
            assertEquals("hi", messages.getJSONObject(0).getString("text"));
        }
    }

    // revokeInvite goes out as DELETE, so the invitation is gone afterwards.
    @Test
    public void revokeInviteRemovesTheInvitation() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            String invite = new JSONObject((String) app.call(CHAT, "createInvite", null)).getString("id");
            // revokeInvite answers the server's body text as it came.
            assertEquals("{\"ok\":true}", app.call(CHAT, "revokeInvite", Map.of("id", invite)));
            assertEquals("[]", app.call(CHAT, "listInvites", null));
        }
    }

    // An error status answers http_<status>; a missing argument or malformed id request_failed with
    // nothing sent; an unknown method not-implemented.
    @Test
    public void errorPaths() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            String chatId = UUID.randomUUID().toString();
            assertEquals("http_404", error(app, "messages", Map.of("chatId", chatId)));
            // Counts the requests logged so far; the same count afterwards proves the two bad
            // calls below reached no server.
            int sent = app.server.log().size();
            // send without its text argument fails before any request.
            assertEquals("request_failed", error(app, "send", Map.of("chatId", chatId, "id", UUID.randomUUID().toString())));
            // "bob" is not a UUID, so openDirect fails before any request.
            assertEquals("request_failed", error(app, "openDirect", Map.of("peerId", "bob")));
            assertEquals(sent, app.server.log().size());
            // An unknown method gets a null answer.
            assertNull(app.call(CHAT, "noSuchMethod", null));
        }
    }

    /**
     * Returns the FlutterError code, or "no error" when the call succeeds, so an unexpected
     * success shows up as a plain mismatch.
     */
    private static String error(AppHarness app, String method, Map<String, ?> arguments) {
        try {
            app.call(CHAT, method, arguments);
        } catch (JsonMethodCodec.FlutterError e) {
            return e.code;
        }
        return "no error";
    }
}
