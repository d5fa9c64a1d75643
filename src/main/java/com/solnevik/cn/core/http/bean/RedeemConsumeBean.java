/*
 * Holds the three fields of a redeem result, with their capitalised names kept as they stand;
 * plain getters and setters, no logic.
 */
package com.solnevik.cn.core.http.bean;

/**
 * 兑换码兑换结果
 */
public class RedeemConsumeBean {

    private String Goodsinfo; //兑换的物品
    private int Type; //兑换码类型
    private int Status; //兑换状态

    public String getGoodsinfo() {
        return Goodsinfo;
    }

    public void setGoodsinfo(String goodsinfo) {
        Goodsinfo = goodsinfo;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
