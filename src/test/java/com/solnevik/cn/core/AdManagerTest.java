package com.solnevik.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.solnevik.cn.core.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The config request cannot reach its fixed host here, so the default data decides. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private static final String DEFAULTS = "{\"TTappid\":\"tt-5001\"}";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TTAdManagerHolder.sAppId = null;
    }

    /** Starts the SDK and returns the config it cached once the request failed. */
    private String initAdSdk(String configKey, String defaultData) throws Exception {
        AdManager.initAdSdk(activity, "3001", "s3cr3t-game-key", configKey, defaultData, true, "");
        return ServerTestBase.await(new Callable<String>() {
            @Override
            public String call() {
                String config = SPUtils.getInstance().getString(Constants.ConfigData);
                return config.isEmpty() ? null : config;
            }
        });
    }

    @Test
    public void goodDefaultsStartTheAdSdk() throws Exception {
        String config = initAdSdk("main", DEFAULTS);
        assertEquals(DEFAULTS, JSON.parseObject(config).getString("main"));
        assertEquals("tt-5001", TTAdManagerHolder.sAppId);
    }

    @Test
    public void defaultsWithoutATTAppIdStartNothing() throws Exception {
        initAdSdk("main", "{\"GDTappid\":\"g-1\"}");
        assertNull(TTAdManagerHolder.sAppId);
    }

    @Test
    public void anEmptyConfigKeyStillUsesTheDefaults() throws Exception {
        initAdSdk("", DEFAULTS);
        assertEquals("defaultConfigKey", AdManager.mConfigKey);
        assertEquals("tt-5001", TTAdManagerHolder.sAppId);
    }

    @Test
    public void missingStartValuesThrow() {
        assertThrows(NullPointerException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                AdManager.initAdSdk(activity, "", "s3cr3t-game-key", "main", DEFAULTS, true, "");
            }
        });
    }
}
