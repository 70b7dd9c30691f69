/*
 * Result event posted by the calculator screens: a source tag plus gross profit and its percentage
 * rate, both already formatted as two-decimal strings. Values are set once in the constructor,
 * with no setters.
 */
package com.calroren.discountprofitcalculator.bean;

public class CallbackBean {
    String tag, grossprofit, grossprofitrate;//tag代表成色
    public String getTag() {
        return tag;
    }

    public String getGrossprofit() {
        return grossprofit;
    }

    public String getGrossprofitrate() {
        return grossprofitrate;
    }
    public CallbackBean(String tag, String grossprofit, String grossprofitrate) {
        this.tag = tag;
        this.grossprofit = grossprofit;
        this.grossprofitrate = grossprofitrate;
    }
}
