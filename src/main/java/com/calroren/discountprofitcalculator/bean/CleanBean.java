/*
 * Bus event whose string value selects which calculator screen clears its fields.
 */
package com.calroren.discountprofitcalculator.bean;

public class CleanBean {
    String clean;

    public String getClean() {
        return clean;
    }

    public CleanBean(String clean){
        this.clean = clean;
    }
}
