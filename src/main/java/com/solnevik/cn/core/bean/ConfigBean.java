/*
 * Holds the single TTappid value read from a config entry, with a plain getter and setter and no
 * logic.
 */
package com.solnevik.cn.core.bean;

/**
 * 广告配置，configKey 对应的 JSON
 */
public class ConfigBean {

    private String TTappid; //穿山甲APP ID

    public String getTTappid() {
        return TTappid;
    }

    public void setTTappid(String TTappid) {
        this.TTappid = TTappid;
    }
}
