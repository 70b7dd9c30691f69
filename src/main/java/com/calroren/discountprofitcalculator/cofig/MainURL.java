/*
 * Holds one public, non-final static URL string for other code to read.
 */
package com.calroren.discountprofitcalculator.cofig;

/**
 * Main網址
 */
public class MainURL {
    public static String MAINURL = "https://www.calcservice.example/GrossCalculation/GetMain.ashx";
}
