/*
 * Applies play-time and spending limits for non-adult users. init copies the flags from a
 * UserStateBean into static fields. start then either shows a blocking dialog at once or runs a
 * CountDownTimer over the remaining seconds. onPause saves the remainder and the pause time to
 * SPUtils under "OVERTIME" and "LAST_GAME_TIME", and refreshTime and onResume read them back, so a
 * same-day restart resumes the saved count. Every dialog is built on ApiManager.mActivity, and
 * init must run before start or isEnableBuy give meaningful results.
 */
package com.solnevik.cn.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;

import com.solnevik.cn.core.http.bean.UserStateBean;
import com.solnevik.cn.core.utils.SPUtils;

import java.util.TimeZone;

public class DurationManager {

    static UserStateBean mState;

    static CountDownTimer mCountDownTimer;

    public static boolean isadult; //是否成年

    public static boolean isrealname; //是否通过实名验证

    public static boolean canbuy; //是否能真实付费
    public static boolean isallowjump; //是否可跳过

    public static boolean issysopen;//是否开启时间

    public static boolean islimithour; //是否有小时时间限制

    public static int moneylimit;//可买额度 -1表示不限额

    public static int timelimitSeconds;//游戏可玩时间 秒

    /**
     * Set on each timer tick. When it is above zero, refreshTime uses it instead of the stored
     * value.
     */
    public static int overTime; //剩余游戏时间 秒


    /**
     * state must not be null. This only copies fields and may cancel the timer; starting the
     * countdown is left to start.
     */
    public static void init(UserStateBean state) {
        mState = state;
        isadult = state.isIsadult();
        isrealname = state.isIsrealname();
        canbuy = state.isCanbuy();
        isallowjump = state.isIsallowjump();
        issysopen = state.isIssysopen();
        islimithour = state.isIslimithour();
        moneylimit = state.getMoneylimit();
        timelimitSeconds = state.getTimelimitSeconds();
        syncState();
    }

    /**
     * Only stops a running timer when the system is off or the user is an adult. Otherwise it
     * leaves everything as it is.
     */
    public static void syncState() {
        //没开游戏 成人
        if (!issysopen || isadult) {
            //不在范围内或者成人 忽略
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            return;
        }
    }

    /**
     * When islimithour is set, no countdown runs and the limit dialog appears at once.
     */
    public static void start() {
        if (!isEnableTime()) {
            //不在范围内或者成人 忽略
            return;
        } else {
            if (islimithour) {
                showMsgDialog();
            } else {
                refreshTime();
            }
        }
    }

    /**
     * Both dialogs cannot be cancelled, so the user must press the single button. A real-name user
     * can only quit the process; anyone else is sent to VerifyDialog.
     */
    public static void showMsgDialog() {
        syncState();
        if (isrealname) {
            //已经实名认证
            AlertDialog dialog = new AlertDialog.Builder(ApiManager.mActivity).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Kills the process, then calls System.exit as a second way to end it.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }).create();
            dialog.setMessage("根据国家相关规定，不在游戏时段或已超过游戏时间!");
            dialog.setCancelable(false);
            dialog.show();
        } else {
            //未实名认证
            AlertDialog dialog = new AlertDialog.Builder(ApiManager.mActivity).setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    new VerifyDialog(ApiManager.mActivity);
                }
            }).create();
            dialog.setMessage("您的游戏体验时间已到，根据国家相关规定，需要完成实名制认证才能获得完整的游戏体验！");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shown for a payment over the limit. For a real-name user it is a cancellable notice only.
     * Otherwise it offers verification or cancel, and cancel re-runs start.
     */
    public static void showMsgDialog(String msg) {
        syncState();
        if (isrealname) {
            //已经实名认证
            AlertDialog dialog = new AlertDialog.Builder(ApiManager.mActivity).create();
            dialog.setMessage("根据国家相关规定，当前订单超过支付限额，请您合理游戏，适度消费");
            dialog.setCancelable(true);
            dialog.show();
        } else {
            //未实名认证
            AlertDialog dialog = new AlertDialog.Builder(ApiManager.mActivity).setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new VerifyDialog(ApiManager.mActivity);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //取消
                    dialog.dismiss();
                    syncState();
                    DurationManager.start();
                }
            }).create();
            dialog.setMessage("根据国家相关规定，需要完成实名制认证才能获得完整的游戏体验！");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Picks the seconds to count down. It starts from timelimitSeconds, uses the stored "OVERTIME"
     * if the last pause was on the same local day, and uses the in-memory overTime when that is
     * positive. For example, with a limit of 3600, 1200 saved earlier today and overTime 0, it
     * counts 1200 seconds. A negative total starts no timer; zero finishes at once and shows the
     * dialog.
     */
    public static void refreshTime() {

        //小时间内可以玩
        int totalSeconds = timelimitSeconds;

        boolean isSame = isSameDay(System.currentTimeMillis(), SPUtils.getInstance().getLong("LAST_GAME_TIME"), TimeZone.getDefault());
        if (isSame) {
            //游戏时长以前有记录 读记录 否则使用默认最大时间
            totalSeconds = SPUtils.getInstance().getInt("OVERTIME");
        }
        if (overTime > 0) {
            totalSeconds = overTime;
        }

        if (totalSeconds < 0) return;

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // The milliseconds are computed in int, so totalSeconds must stay at or below 2147483 seconds.
        // Ticks every 30 s, so the saved remainder can lag by up to 30 s.
        mCountDownTimer = new CountDownTimer(totalSeconds * 1000, 30 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                Log.e("TAG", "seconds remaining: " + seconds);
                // This value is what onPause persists.
                overTime = (int) seconds;
            }

            @Override
            public void onFinish() {
                Log.e("TAG", "done!");
                overTime = 0;
                // Time is up, so the same limit dialog as for islimithour is shown.
                showMsgDialog();
            }
        }.start();
    }

    /**
     * 判断两个时间是否在同一天
     *
     * @param millis1  时间1
     * @param millis2  时间2
     * @param timeZone 时区
     * @return {@code true}：是<br>{@code false}：否
     */
    public static boolean isSameDay(final long millis1, final long millis2, final TimeZone timeZone) {
        // Times more than 24 hours apart can never share a day, so only closer pairs get the
        // day-number comparison.
        long interval = millis1 - millis2;
        if (interval < 86400000 && interval > -86400000) {
            return millis2Days(millis1, timeZone) == millis2Days(millis2, timeZone);
        }
        return false;
    }


    private static long millis2Days(long millis, TimeZone timeZone) {
        // Adding the zone offset makes days split at local midnight. For example, with an 8-hour
        // offset, 57,600,000 ms becomes 86,400,000, which is local day 1 rather than UTC day 0.
        return (millis + timeZone.getOffset(millis)) / (1000 * 60 * 60 * 24);
    }

    /**
     * 是否在游戏时间范围
     */
    public static boolean isEnableTime() {
        if (issysopen) {//开了

            if (isadult) { //成人
                return false;
            } else {
                //非成人
                return true;
            }

        } else {//关着
            return false;
        }
    }

    /**
     * 是否在真实支付范围
     */
    public static boolean isEnableBuy(double price) {
        if (!issysopen) { //时间范围外
            return true;
        }

        if (isadult) { //成人
            return true;
        }

        if (canbuy) {
            if (price <= moneylimit || moneylimit == -1) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Restarts the countdown only if limits apply and some time remains, either in memory or in
     * storage.
     */
    public static void onResume() {
        if (isEnableTime() && (overTime > 0 || SPUtils.getInstance().getInt("OVERTIME") > 0)) {
            //判断是否需要重新开始计时
            refreshTime();
        }
    }

    /**
     * Saves only once a timer has been created. A cancelled timer is not nulled, so each later
     * pause saves again.
     */
    public static void onPause() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            //最后记录倒计时和时间
            SPUtils.getInstance().put("OVERTIME", overTime);
            SPUtils.getInstance().put("LAST_GAME_TIME", System.currentTimeMillis());
        }
    }
}
