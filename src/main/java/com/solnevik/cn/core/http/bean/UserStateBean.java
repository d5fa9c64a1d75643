/*
 * Holds one user's state flags and limits, with plain getters and setters and no logic. Boolean
 * getters add an is prefix even when the field already has one, so isadult is read through
 * isIsadult. Fields left unset keep Java defaults, false for the flags and 0 for the two ints,
 * which for moneylimit is not the -1 meaning no limit.
 */
package com.solnevik.cn.core.http.bean;

/**
 * 用户防沉迷状态
 */
public class UserStateBean {

    private boolean isadult; //是否成年
    private boolean isrealname; //是否通过实名验证
    private boolean canbuy; //是否能真实付费
    /**
     * Shares its name with DurationManager.isallowjump, which VerifyDialog reads to decide whether
     * to add the 跳过 button.
     */
    private boolean isallowjump; //是否可跳过
    private boolean issysopen; //是否开启时间
    private boolean islimithour; //是否有小时时间限制
    private int moneylimit; //可买额度 -1表示不限额
    /**
     * Whole seconds as an int.
     */
    private int timelimitSeconds; //游戏可玩时间 秒

    public boolean isIsadult() {
        return isadult;
    }

    public void setIsadult(boolean isadult) {
        this.isadult = isadult;
    }

    public boolean isIsrealname() {
        return isrealname;
    }

    public void setIsrealname(boolean isrealname) {
        this.isrealname = isrealname;
    }

    public boolean isCanbuy() {
        return canbuy;
    }

    public void setCanbuy(boolean canbuy) {
        this.canbuy = canbuy;
    }

    public boolean isIsallowjump() {
        return isallowjump;
    }

    public void setIsallowjump(boolean isallowjump) {
        this.isallowjump = isallowjump;
    }

    public boolean isIssysopen() {
        return issysopen;
    }

    public void setIssysopen(boolean issysopen) {
        this.issysopen = issysopen;
    }

    public boolean isIslimithour() {
        return islimithour;
    }

    public void setIslimithour(boolean islimithour) {
        this.islimithour = islimithour;
    }

    public int getMoneylimit() {
        return moneylimit;
    }

    public void setMoneylimit(int moneylimit) {
        this.moneylimit = moneylimit;
    }

    public int getTimelimitSeconds() {
        return timelimitSeconds;
    }

    public void setTimelimitSeconds(int timelimitSeconds) {
        this.timelimitSeconds = timelimitSeconds;
    }
}
