/*
 * Describes one price option as a serializable value made of three int amounts, a hot flag and a
 * description string.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class PriceItem implements Serializable {

    private static final long serialVersionUID = 2950062051291917074L;

    /**
     * The ints default to 0 and the setters accept any value, including negatives; no method
     * relates amount, donate and money to each other.
     */
    private int amount;

    private int donate;


    // 热门推荐
    private boolean hot;

    private int money;

    // 充值描述
    private String priceDesc;

    public int getAmount() {
        return amount;
    }

    public int getDonate() {
        return donate;
    }

    public int getMoney() {
        return money;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public boolean isHot() {
        return hot;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDonate(int donate) {
        this.donate = donate;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

}
