package com.solnevik.cn.core;

/**
 * 统计开关
 */
public class StatisticsManager {

    /** 登录后是否设置 TalkingData 账号 */
    public static boolean useTalkingData;
}
