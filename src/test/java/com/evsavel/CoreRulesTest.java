/*
 * Checks the lower-level rules the bridge jobs depend on, calling DataCenter, the network
 * services, ErrorCode and DeviceHelper directly, mostly without an activity. DataCenter is a
 * process-wide singleton, so freshDataCenter models a new process that reads the stored
 * preferences again. Service calls answer through a callback. Answer.await polls the main looper
 * until a value or an error is set. Server behaviour is switched per call through the
 * standin.game.status and standin.game.body system properties, which CoreTestBase clears after
 * each test.
 */
package com.evsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsavel.adslibrary.R;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.util.DeviceHelper;
import com.evsavel.gameservice.base.MobileSDKInitalCache;
import com.evsavel.gameservice.network.ActionException;
import com.evsavel.gameservice.network.ErrorCode;
import com.evsavel.gameservice.service.gift3.Gift3Service;
import com.evsavel.gameservice.service.track.TrackService;
import com.evsavel.gameservice.service.track.response.SingleRecordResp;
import com.evsavel.offer.DuOfferBean;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.TimeZone;

/** The rules the jobs rest on: DataCenter fallbacks, BaseService error mapping, ErrorCode, DeviceHelper. */
public class CoreRulesTest extends CoreTestBase {

    @Test
    public void dataCenterFallsBackToBlankValuesAndDayZeroForOtherUsers() throws Exception {
        // Unparseable stored login and config don't throw. The user id is null, the config is a
        // non-null default, and each parse failure goes to Unity as an event naming the getter and
        // the raw text: user info first, then config.
        storeLogin("not json", "{broken");
        DataCenter data = DataCenter.getInstance();
        assertNull(data.getUserId());
        assertNotNull(data.getRemoteConfig());
        assertTrue(UnityPlayer.sentMessages.get(0).contains("\"event_value\":\"getFullyUserInfo:not json\""));
        assertTrue(UnityPlayer.sentMessages.get(1).contains("\"event_value\":\"getRemoteConfig:{broken\""));
        // setGameDay is ignored for a user without ut m, so the day stays 0.
        data.setGameDay(5);
        assertEquals(0, data.getGameDay());

        storeLogin("{\"user_id\":\"m1\",\"ut\":\"m\"}", "{}");
        // A fresh instance is needed to read the newly stored login.
        data = freshDataCenter();
        data.setGameDay(5);
        assertEquals(5, data.getGameDay());
    }

    @Test
    public void dataCenterKeepsPendingOffersInPreferences() throws Exception {
        DataCenter data = DataCenter.getInstance();
        assertTrue(data.getToInstallDuOffer().isEmpty());
        DuOfferBean offer = new DuOfferBean();
        offer.rank = 3;
        data.AddToInstallDuOffer(offer);
        // Adding the same offer twice keeps one entry.
        data.AddToInstallDuOffer(offer);
        assertEquals(1, data.getToInstallDuOffer().size());
        // a new process adds to the stored offers
        DuOfferBean second = new DuOfferBean();
        second.rank = 5;
        // A fresh instance adds to the offers stored earlier rather than replacing them.
        freshDataCenter().AddToInstallDuOffer(second);
        data = freshDataCenter();
        assertEquals(2, data.getToInstallDuOffer().size());
        // Offers come back in insertion order: rank 3, stored first, is first.
        assertEquals(3f, data.getToInstallDuOffer().get(0).rank, 0f);
        // Removing the first entry twice empties the list, and a fresh instance reading none shows
        // the removals were stored.
        data.RemoveInstalledDuOffer(data.getToInstallDuOffer().get(0));
        data.RemoveInstalledDuOffer(data.getToInstallDuOffer().get(0));
        assertTrue(freshDataCenter().getToInstallDuOffer().isEmpty());
    }

    @Test
    public void baseServiceMapsHttpAndTransportErrors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With a 404 answer, the error code is the HTTP status, and the failure is also reported
        // to Unity as a pin_network_error event.
        System.setProperty("standin.game.status", "404");
        Answer<String> notFound = new Answer<>();
        new Gift3Service().getBigReward("u1", notFound);
        notFound.await();
        assertEquals(404, notFound.error.getErrorCode());
        assertTrue(message("GeneralBridges._OnUnityEvent").contains("pin_network_error"));

        System.clearProperty("standin.game.status");
        // A body of null maps to ERROR_EMPTY_RETURN with the error__6 text, while the non-JSON
        // body below maps to UNKNOWN_ERROR.
        System.setProperty("standin.game.body", "null");
        Answer<SingleRecordResp> nothing = new Answer<>();
        new TrackService().singleRecord("{}", nothing);
        nothing.await();
        assertEquals(ErrorCode.ERROR_EMPTY_RETURN, nothing.error.getErrorCode());
        assertEquals(app.getString(R.string.error__6), nothing.error.getErrorMessage());
        System.setProperty("standin.game.body", "<html>");
        Answer<SingleRecordResp> garbage = new Answer<>();
        new TrackService().singleRecord("{}", garbage);
        garbage.await();
        assertEquals(ErrorCode.UNKNOWN_ERROR, garbage.error.getErrorCode());

        // Re-initializing with an address where the connection is refused gives
        // ERROR_CONNECT_FAILED.
        MobileSDKInitalCache.getInstance().init(app, "1.0", "http://127.0.0.1:1/");
        Answer<String> refused = new Answer<>();
        new Gift3Service().getBigReward("u1", refused);
        refused.await();
        assertEquals(ErrorCode.ERROR_CONNECT_FAILED, refused.error.getErrorCode());
    }

    @Test
    public void errorCodeNamesLocalFailuresAndHttpCodes() {
        Context app = RuntimeEnvironment.getApplication();
        // Local codes have their own strings, e.g. connect timeout gives error__2. Code 999 gives
        // the generic text alone, and other HTTP codes append the code, so 404 gives the error_999
        // text plus (404). An explicit message replaces the lookup.
        assertEquals(app.getString(R.string.error__2), new ActionException(ErrorCode.ERROR_CONNECT_TIMEOUT).getErrorMessage());
        assertEquals(app.getString(R.string.error_999), ErrorCode.getErrorMsg(999));
        assertEquals(app.getString(R.string.error_999) + "(404)", ErrorCode.getErrorMsg(404));
        assertEquals("timeout", new ActionException(-2, "timeout").getErrorMessage());
    }

    @Test
    public void deviceHelperRules() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        // The manufacturer is prefixed unless the model already starts with it, case-sensitively:
        // Acme X1 stays as it is, and acme X1 becomes Acme acme X1.
        assertEquals("Acme X1", DeviceHelper.currentDeviceModel());
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme acme X1", DeviceHelper.currentDeviceModel());
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            // Whole hours, truncated toward zero: +05:30 gives 5 and -03:30 gives -3.
            assertEquals(5, DeviceHelper.currentIntTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
            assertEquals(-3, DeviceHelper.currentIntTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
        ShadowBuild.setTags("release-keys");
        assertFalse(DeviceHelper.isRooted());
        // test-keys among the tags counts as rooted.
        ShadowBuild.setTags("dev,test-keys");
        assertTrue(DeviceHelper.isRooted());
        try {
            // Even an empty socksProxyHost makes the network config end in Proxy. The property is
            // cleared in finally so later checks don't see it.
            System.setProperty("socksProxyHost", "");
            assertTrue(DeviceHelper.currentNetworkConfig().endsWith("Proxy"));
        } finally {
            System.clearProperty("socksProxyHost");
        }
        // The money-user check is case-sensitive on Non-organic and false for null.
        assertTrue(DeviceHelper.isMoneyUser("Non-organic"));
        assertFalse(DeviceHelper.isMoneyUser("non-organic"));
        assertFalse(DeviceHelper.isMoneyUser(null));
    }
}
