/*
 * Checks DurationManager's play-time and purchase rules on user states parsed from JSON into
 * UserStateBean. The manager keeps the remaining seconds in the static overTime, counts them down
 * with a static CountDownTimer on the main looper, and reads a remainder saved through SPUtils
 * under OVERTIME and LAST_GAME_TIME. Because that state is static, setUp resets it before each
 * test. Tests advance time by idling the main looper through Robolectric.
 */
package com.solnevik.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.solnevik.cn.core.http.bean.UserStateBean;
import com.solnevik.cn.core.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DurationManagerTest {

    /**
     * A real-name user not marked adult, with the system on: purchases up to 50 are allowed, along
     * with 5400 seconds (90 minutes) of play.
     */
    private static final String MINOR = "{issysopen:true,isrealname:true,canbuy:true,moneylimit:50,timelimitSeconds:5400}";
    private static final long HOUR = 3600 * 1000L;

    @Before
    public void setUp() {
        // The limit dialogs need an activity. The timer and the remainder are static and would
        // otherwise carry over from an earlier test.
        ApiManager.mActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        if (DurationManager.mCountDownTimer != null) {
            DurationManager.mCountDownTimer.cancel();
        }
        DurationManager.mCountDownTimer = null;
        DurationManager.overTime = 0;
    }

    private static void state(String json) {
        DurationManager.init(JSON.parseObject(json, UserStateBean.class));
    }

    /** Starts refreshTime and returns the remaining seconds its timer took. */
    private static int refreshedTime() {
        // refreshTime starts its timer through the main looper, so the looper is idled once before
        // overTime is read.
        DurationManager.refreshTime();
        shadowOf(Looper.getMainLooper()).idle();
        return DurationManager.overTime;
    }

    @Test
    public void isSameDayComparesLocalDays() {
        TimeZone beijing = TimeZone.getTimeZone("GMT+8");
        long midnight = 1704124800000L; // 2024-01-02 00:00 in GMT+8
        // Days are cut at local midnight of the given zone, so one hour either side of midnight
        // falls on two days in GMT+8. In GMT+10 that midnight is 02:00, so the same two instants,
        // 01:00 and 03:00 there, share a day.
        assertTrue(DurationManager.isSameDay(midnight + HOUR, midnight + 23 * HOUR, beijing));
        assertFalse(DurationManager.isSameDay(midnight - HOUR, midnight + HOUR, beijing));
        assertFalse(DurationManager.isSameDay(midnight, midnight + 24 * HOUR, beijing));
        assertTrue(DurationManager.isSameDay(midnight - HOUR, midnight - 2 * HOUR, beijing));
        assertTrue(DurationManager.isSameDay(midnight - HOUR, midnight + HOUR, TimeZone.getTimeZone("GMT+10")));
    }

    @Test
    public void isEnableTimeOnlyForMinorsWhileTheSystemIsOn() {
        state(MINOR);
        // Timing applies only to a user not marked adult while the system is on.
        assertTrue(DurationManager.isEnableTime());
        state("{issysopen:true,isadult:true}");
        assertFalse(DurationManager.isEnableTime());
        state("{issysopen:false}");
        assertFalse(DurationManager.isEnableTime());
    }

    @Test
    public void isEnableBuyFollowsTheLimit() {
        state(MINOR);
        // The limit is inclusive: 50 passes and 50.5 fails. A limit of -1 lets any amount through
        // when canbuy is true, canbuy false blocks even 1, and adults and a switched-off system
        // are never limited.
        assertTrue(DurationManager.isEnableBuy(50));
        assertFalse(DurationManager.isEnableBuy(50.5));
        state("{issysopen:true,canbuy:true,moneylimit:-1}");
        assertTrue(DurationManager.isEnableBuy(1000));
        state("{issysopen:true,canbuy:false,moneylimit:-1}");
        assertFalse(DurationManager.isEnableBuy(1));
        state("{issysopen:true,isadult:true}");
        assertTrue(DurationManager.isEnableBuy(1000));
        state("{issysopen:false}");
        assertTrue(DurationManager.isEnableBuy(1000));
    }

    @Test
    public void refreshTimeTakesMemoryThenTodaysSaveThenTheLimit() {
        state(MINOR);
        // A remainder in memory wins, then an OVERTIME saved on the same day, else the full limit.
        // With nothing saved the 5400 limit is taken; a save stamped 25 hours ago is another day
        // and ignored; stamped now, its 600 is used; and 300 in memory beats the save.
        assertEquals(5400, refreshedTime());

        DurationManager.overTime = 0;
        SPUtils.getInstance().put("OVERTIME", 600);
        SPUtils.getInstance().put("LAST_GAME_TIME", System.currentTimeMillis() - 25 * HOUR);
        assertEquals(5400, refreshedTime());

        DurationManager.overTime = 0;
        SPUtils.getInstance().put("LAST_GAME_TIME", System.currentTimeMillis());
        assertEquals(600, refreshedTime());

        DurationManager.overTime = 300;
        assertEquals(300, refreshedTime());
    }

    @Test
    public void onPauseSavesTheRemainderAndOnResumeGoesOn() {
        state(MINOR);
        DurationManager.start();
        // Sixty idle seconds tick the timer down from 5400 to 5340.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(5340, DurationManager.overTime);

        DurationManager.onPause();
        // After onPause the count stays at 5340 through another minute, and that value is saved
        // under OVERTIME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(5340, DurationManager.overTime);
        assertEquals(5340, SPUtils.getInstance().getInt("OVERTIME"));

        // Zeroing memory makes onResume take the saved 5340.
        DurationManager.overTime = 0;
        DurationManager.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5340, DurationManager.overTime);
    }

    @Test
    public void theEndOfTheTimeShowsTheLimitDialog() {
        state("{issysopen:true,isrealname:true,timelimitSeconds:2}");
        DurationManager.start();
        // A 2-second limit is spent after 3 seconds of idling, which shows the limit dialog to a
        // real-name user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("根据国家相关规定，不在游戏时段或已超过游戏时间!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DurationManager.onPause(); // a resume or a start later today grants no more time
        assertEquals(0, SPUtils.getInstance().getInt("OVERTIME"));

        // A user allowed to skip verification instead gets the trial-time-over dialog, whose
        // positive button opens VerifyDialog.
        state("{issysopen:true,isallowjump:true,timelimitSeconds:2}");
        DurationManager.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您的游戏体验时间已到"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VerifyDialog);
    }

    @Test
    public void anHourLimitShowsTheDialogAtOnce() {
        // With islimithour set, the dialog is shown as soon as start runs, without any time
        // passing.
        state("{issysopen:true,isrealname:true,islimithour:true,timelimitSeconds:5400}");
        DurationManager.start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
