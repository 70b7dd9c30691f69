/*
 * Serializable holder for four string values, the gold and platinum prices plus DayGold and
 * DayPlatinum, each with a plain getter and setter. Being Serializable it can travel in an Intent
 * or Bundle extra, and keeping everything as strings leaves any parsing to the code that reads
 * them.
 */
package com.calroren.discountprofitcalculator.bean;

import java.io.Serializable;

public class DaySellingbean implements Serializable
{
    private String goldPrice;
    private String PlatinumPrice;
    private String DayGold;
    private String DayPlatinum;

    public String getGoldPrice() {
        return goldPrice;
    }

    public void setGoldPrice(String goldPrice) {
        this.goldPrice = goldPrice;
    }

    public String getPlatinumPrice() {
        return PlatinumPrice;
    }

    public void setPlatinumPrice(String platinumPrice) {
        PlatinumPrice = platinumPrice;
    }

    public String getDayGold() {
        return DayGold;
    }

    public void setDayGold(String dayGold) {
        DayGold = dayGold;
    }

    public String getDayPlatinum() {
        return DayPlatinum;
    }

    public void setDayPlatinum(String dayPlatinum) {
        DayPlatinum = dayPlatinum;
    }
}
