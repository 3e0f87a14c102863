/*
 * Checks that each Gift3Bridge call reaches the game server and that its reply returns to Unity as
 * AddOn._PlatformCallback. It also checks that the basketball and track services parse the
 * server's answers. The test server echoes each request with its route and user_id, so the
 * assertions compare routes and request bodies. Its answer can be forced to an HTTP status or body
 * through system properties.
 */
package com.evsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsavel.adslibrary.R;
import com.evsavel.bridge.Gift3Bridge;
import com.evsavel.gameservice.service.basketball.BasketballService;
import com.evsavel.gameservice.service.basketball.request.ScoreSyncReq;
import com.evsavel.gameservice.service.track.TrackService;
import com.evsavel.gameservice.service.track.response.MultipleRecordResp;
import com.evsavel.gameservice.service.track.response.SingleRecordResp;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 12 and 22: the server calls against the game-server stand-in. */
public class ServerCallsTest extends CoreTestBase {

    /**
     * Earlier messages are cleared because message() returns the first match, so a stale reply
     * would be read instead. The bridge method is found by name and must take one String, and the
     * reply's reqJson must equal the request text exactly.
     */
    private static JsonObject call(Gift3Bridge bridge, String method, String req) throws Exception {
        UnityPlayer.sentMessages.clear();
        Gift3Bridge.class.getMethod(method, String.class).invoke(bridge, req);
        JsonObject reply = json(awaitMessage("AddOn._PlatformCallback"));
        assertEquals(req, reply.get("reqJson").getAsString());
        return reply.getAsJsonObject("platformResponse");
    }

    @Test
    public void gift3BridgeCallsReachTheServerAndReplyToUnity() throws Exception {
        storeLogin("{\"user_id\":\"u12\"}", "{}");
        startActivity();
        Gift3Bridge bridge = new Gift3Bridge();
        String chest = "{\"placement_id\":\"p1\"}";
        // Each row holds a bridge method, its request JSON and the route the server must report.
        String[][] calls = {
                {"refreshGameCenter", "{}", "game_center/refresh_status"},
                {"playGame", "{\"game_id\":\"g1\"}", "game_center/play_game"},
                {"refreshWalletStatus", "{}", "wallet/refresh_status"},
                {"claimCard", "{\"card_id\":\"c1\"}", "wallet/claim_card"},
                {"getCode", "{\"card_id\":\"c2\"}", "wallet/get_code"},
                {"getBigReward", "{}", "game_center/get_big_reward"},
                {"refreshBonusChest", chest, "game/bonuschest/refresh"},
                {"doBonusChest", chest, "game/bonuschest/get_reward"},
                {"unlockBonusChest", chest, "game/bonuschest/unlock_game"},
                {"getWatchViewReward", chest, "game/bonuschest/get_watch_video_reward"}};
        for (String[] c : calls) {
            JsonObject response = call(bridge, c[0], c[1]);
            assertEquals(c[0], 0, response.getAsJsonObject("meta").get("code").getAsInt());
            // data is a JSON string inside the response. Its request field must equal the parsed
            // request, so key order and spacing don't matter.
            JsonObject data = json(response.get("data").getAsString());
            assertEquals(c[2], data.get("route").getAsString());
            assertEquals("u12", data.get("user_id").getAsString());
            assertEquals(c[0], json(c[1]), data.get("request"));
        }

        // A 500 answer reaches Unity with the status as meta code, the error_999 text plus (500),
        // and no data field.
        System.setProperty("standin.game.status", "500");
        JsonObject failed = call(bridge, "playGame", "{\"game_id\":\"g2\"}");
        assertEquals(500, failed.getAsJsonObject("meta").get("code").getAsInt());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_999) + "(500)",
                failed.getAsJsonObject("meta").get("errorMsg").getAsString());
        assertFalse(failed.has("data"));

        System.clearProperty("standin.game.status");
        // An empty body is not an error for bridge calls: they answer code 0 with empty data.
        System.setProperty("standin.game.body", "");
        JsonObject empty = call(bridge, "getBigReward", "{}");
        assertEquals(0, empty.getAsJsonObject("meta").get("code").getAsInt());
        assertEquals("", empty.get("data").getAsString());
    }

    @Test
    public void basketballAndTrackServicesAnswerFromTheServer() throws Exception {
        // No activity or login is needed, because these services take the user id as an argument.
        BasketballService basketball = new BasketballService();
        ScoreSyncReq score = new ScoreSyncReq();
        score.score = 42;
        Answer<String> synced = new Answer<>();
        basketball.syncScore("b1", score, synced);
        assertEquals(42, json(synced.await()).getAsJsonObject("request").get("score").getAsInt());
        Answer<String> board = new Answer<>();
        basketball.leaderBoard("b1", board);
        // The leaderboard shows the score synced just before, so the two calls share server state
        // and must run in this order.
        assertTrue(board.await(), board.value.contains("{\"user_id\":\"b1\",\"score\":42}"));

        TrackService track = new TrackService();
        Answer<SingleRecordResp> single = new Answer<>();
        track.singleRecord("{\"e\":1}", single);
        // A single record gets a sequence number with this fixed prefix, and a multiple record
        // reports both records with none failed.
        assertTrue(single.await().sequenceNumber.startsWith("gift-app-monetization-data-analysis-"));
        Answer<MultipleRecordResp> multiple = new Answer<>();
        track.multipleRecord("[{\"e\":1},{\"e\":2}]", multiple);
        assertEquals(2, multiple.await().recordCount);
        assertEquals(0, multiple.value.failedRecordCount);
    }
}
