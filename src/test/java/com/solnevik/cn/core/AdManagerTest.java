/*
 * Checks how initAdSdk picks the ad config: which app id reaches TTAdManagerHolder, what is cached
 * in preferences and how empty inputs behave. Each test stores entries on the server, calls
 * initAdSdk with a key and default JSON, then waits until Constants.ConfigData holds a non-empty
 * value before asserting. The @Before step resets TTAdManagerHolder.sAppId to null, so a test that
 * expects no init is not fooled by an earlier test's value.
 */
package com.solnevik.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.alibaba.fastjson.JSON;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.util.concurrent.Callable;

/** initAdSdk as Unity calls it, with the test server's root pointed at the game-server stand-in. */
public class AdManagerTest extends ServerTestBase {

    /**
     * The defaults and the server entry carry different ids, so the asserted id shows which source
     * was used.
     */
    private static final String DEFAULTS = "{\"TTappid\":\"tt-5001\"}";
    private static final String REMOTE = "{\"TTappid\":\"tt-7001\"}";

    @Before
    public void pointTheTestServerAtTheStandIn() {
        // Repoints the test root at this test's server before every test.
        UrlConfig.TEST_URL_ROOT = root;
        TTAdManagerHolder.sAppId = null;
    }

    /** Starts the SDK and returns the config it cached once the sync was dealt with. */
    private String initAdSdk(String configKey, String defaultData) throws Exception {
        AdManager.initAdSdk(activity, GAME_ID, SECRET, configKey, defaultData, true, "");
        // getString returns "" for a missing key, so the Callable returns null until the config
        // has been cached.
        return await(new Callable<String>() {
            @Override
            public String call() {
                String config = SPUtils.getInstance().getString(Constants.ConfigData);
                return config.isEmpty() ? null : config;
            }
        });
    }

    @Test
    public void theServersEntryStartsTheAdSdkAndIsCached() throws Exception {
        server.putConfig("main", REMOTE);
        server.putConfig("other", DEFAULTS);
        String config = initAdSdk("main", DEFAULTS);
        assertEquals("tt-7001", TTAdManagerHolder.sAppId);
        // The cached config is a JSON object keyed by config key, holding every server entry as a
        // string, including the unrequested "other".
        assertEquals(REMOTE, JSON.parseObject(config).getString("main"));
        assertEquals(DEFAULTS, JSON.parseObject(config).getString("other"));
        assertEquals(2, SPUtils.getInstance().getInt(Constants.LastVersion));
    }

    @Test
    public void aConfigKeyTheServerLacksUsesTheDefaults() throws Exception {
        server.putConfig("other", REMOTE);
        String config = initAdSdk("main", DEFAULTS);
        // The server has no "main" entry, so the defaults are both used and cached under "main".
        assertEquals("tt-5001", TTAdManagerHolder.sAppId);
        assertEquals(DEFAULTS, JSON.parseObject(config).getString("main"));
        assertEquals(1, SPUtils.getInstance().getInt(Constants.LastVersion));
    }

    @Test
    public void defaultsWithoutATTAppIdStartNothing() throws Exception {
        initAdSdk("main", "{\"GDTappid\":\"g-1\"}");
        // With no TTappid in the defaults, TTAdManagerHolder.init is never reached and sAppId
        // stays null from @Before.
        assertNull(TTAdManagerHolder.sAppId);
    }

    @Test
    public void anEmptyConfigKeyStillUsesTheDefaults() throws Exception {
        initAdSdk("", DEFAULTS);
        // An empty key is replaced by "defaultConfigKey", and the defaults still supply the app
        // id.
        assertEquals("defaultConfigKey", AdManager.mConfigKey);
        assertEquals("tt-5001", TTAdManagerHolder.sAppId);
    }

    @Test
    public void aMissingAppIdThrows() {
        // An empty game id is expected to throw NullPointerException directly from the initAdSdk
        // call.
        assertThrows(NullPointerException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                AdManager.initAdSdk(activity, "", SECRET, "main", DEFAULTS, true, "");
            }
        });
    }
}
