/*
 * Bus event whose tag value selects which calculator screen runs its calculation.
 */
package com.calroren.discountprofitcalculator.bean;

public class SendTagbean {
    String Tag;
    public String getTag() {
        return Tag;
    }

    public SendTagbean(String tag){
        Tag = tag;
    }
}
