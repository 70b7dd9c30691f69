/*
 * Each test starts offline, opens one tab, fills its form through compute and checks profit,
 * margin and the tab's breakdown lines, then sets the promotion fields to 0 and calculates again.
 * Inputs are typed with decimal points even though the German locale shows results with commas, so
 * 199.5 + 900.5 comes out as "1100,00元".
 */
package com.calroren.discountprofitcalculator.fragment;

import static org.junit.Assert.assertEquals;

import com.calroren.discountprofitcalculator.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each tab's calculation as the user runs it from MainActivity; the expected numbers are worked
 * out by hand from the formulas in the fragments. The device's locale writes a decimal comma, as
 * the results are written in the device's locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+de-rDE")
public class CalculatorTest {

    private Screen screen;

    @Before
    public void start() {
        // Offline start: no loading dialog to wait for, and the price fields start empty.
        screen = new Screen(null);
    }

    @After
    public void tearDown() {
        screen.controller.destroy();
    }

    /** Types the values into the fields in turn, presses 計算 and checks the bottom bar. */
    private void compute(String[] fields, String[] values, String profit, String margin) {
        // fields and values are parallel arrays, typed in order; fields not listed keep what they
        // held.
        for (int i = 0; i < fields.length; i++) {
            screen.type(fields[i], values[i]);
        }
        screen.tap("計算");
        assertEquals(profit, screen.text("tv_show_purewool"));
        assertEquals(margin, screen.text("tv_show_grossprofitmargin"));
    }

    @Test
    public void gold() {
        // total 300 + 1200 = 1500, fee 2% of 1000 = 20, promotion 1500 * 100 / 1000 = 150, mall
        // points (1500 - 150) * 5% = 67.50: profit 1500 - 67.50 - 150 - 20 - 1000 - 100 = 162.50.
        compute(new String[]{"ed_manualcost_gold", "ed_goldcost_gold", "ed_dataycost_gold", "ed_manualprice_gold",
                        "ed_goodspreparation_gold", "ed_fullamount_gold", "ed_reduction_gold", "ed_Shoppingmallpoints_gold"},
                new String[]{"100", "1000", "1200", "300", "2", "1000", "100", "5"}, "162,50元", "10,83%");
        // The total is manual price plus day price: 300 + 1200.
        assertEquals("1500,00元", screen.text("tv_totalprice"));
        assertEquals("編貨費:20,00元", screen.text("tv_goodspreparation_gold"));
        // 90% is the share paid after the discount: (1500 - 150) / 1500.
        assertEquals("活動折扣:90% 150,00元", screen.text("tv_reduction_gold"));
        assertEquals("商場扣點67,50元", screen.text("tv_shoppingmallpoints_gold"));
        // A full amount of 0 is no promotion: mall points 1500 * 5% = 75, profit 305.
        compute(new String[]{"ed_fullamount_gold", "ed_reduction_gold"}, new String[]{"0", "0"}, "305,00元", "20,33%");
    }

    @Test
    public void platinum() {
        screen.tap("鉑金");
        // total 199.5 + 900.5 = 1100, fee 3% of 800 = 24, promotion 1100 * 50 / 500 = 110, mall
        // points (1100 - 110) * 4% = 39.60: profit 1100 - 39.60 - 110 - 24 - 800 - 50 = 76.40,
        // 76.40 / 1100 = 6.95%.
        compute(new String[]{"ed_manualcost_platinum", "ed_platinumcost_platinum", "ed_dataycost_platinum", "ed_manualprice_platinum",
                        "ed_goodspreparation_platinum", "ed_fullamount_platinum", "ed_reduction_platinum", "ed_Shoppingmallpoints_platinum"},
                new String[]{"50", "800", "900.5", "199.5", "3", "500", "50", "4"}, "76,40元", "6,95%");
        // The same total rule as gold: manual price plus day price, here 199.5 + 900.5.
        assertEquals("1100,00元", screen.text("tv_totalprice"));
        assertEquals("編貨費:24,00元", screen.text("tv_goodspreparation_platinum"));
        // (1100 - 110) / 1100 = 90%.
        assertEquals("活動折扣:90% 110,00元", screen.text("tv_reduction_platinum"));
        assertEquals("商場扣點39,60元", screen.text("tv_shoppingmallpoints_platinum"));
        // A spend of 0 is no promotion: mall points 1100 * 4% = 44, profit 182.
        compute(new String[]{"ed_fullamount_platinum", "ed_reduction_platinum"}, new String[]{"0", "0"}, "182,00元", "16,55%");
    }

    @Test
    public void diamond() {
        screen.tap("鑽石/K金");
        // selling 1000 * 2 = 2000, promotion funds 3% of 1000 = 30, promotion 2000 * 60 / 300 =
        // 400, mall points (2000 - 400) * 5% = 80: profit 2000 - 1000 - 30 - 80 - 400 = 490.
        compute(new String[]{"ed_cost_diamond", "ed_magnification_diamond", "ed_promotionfunds_diamond",
                        "ed_fullamount_diamond", "ed_reduction_diamond", "ed_shoppingmallpoints_diamond"},
                new String[]{"1000", "2", "3", "300", "60", "5"}, "490,00元", "24,50%");
        // The selling price is cost times magnification.
        assertEquals("2000,00元", screen.text("tv_selling_diamond"));
        assertEquals("推廣經費:30,00元", screen.text("tv_promotionfunds_diamond"));
        // (2000 - 400) / 2000 = 80%.
        assertEquals("活動折扣:80% 400,00元", screen.text("tv_reduction_diamond"));
        assertEquals("商場扣點:80,00元", screen.text("tv_shoppingmallpoints_diamond"));
        // A full amount of 0 is no promotion: mall points 2000 * 5% = 100, profit 870.
        compute(new String[]{"ed_fullamount_diamond", "ed_reduction_diamond"}, new String[]{"0", "0"}, "870,00元", "43,50%");
    }

    @Test
    public void a1() {
        screen.tap("A1");
        // selling 1120 * 2 = 2240, fee 1120 / 1.12 * 5% = 50, promotion funds 2% of 1120 = 22.40,
        // promotion 2240 * 100 / 400 = 560, mall points (2240 - 560) * 10% = 168: profit 2240 -
        // 1120 - 50 - 22.40 - 560 - 168 = 319.60, 319.60 / 2240 = 14.27%.
        compute(new String[]{"ed_cost_a1", "ed_magnification_a1", "ed_goodspreparation_a1", "ed_promotionfunds_a1",
                        "ed_fullamount_a1", "ed_reduction_a1", "ed_shoppingmallpoints_a1"},
                new String[]{"1120", "2", "5", "2", "400", "100", "10"}, "319,60元", "14,27%");
        assertEquals("2240,00元", screen.text("tv_selling_a1"));
        assertEquals("編貨費:50,00元", screen.text("tv_goodspreparation_a1"));
        assertEquals("推廣經費:22,40元", screen.text("tv_promotionfunds_a1"));
        // (2240 - 560) / 2240 = 75%.
        assertEquals("活動折扣:75% 560,00元", screen.text("tv_reduction_a1"));
        // The A1 and T1 labels read 商城扣點, not the 商場扣點 of the other tabs.
        assertEquals("商城扣點:168,00元", screen.text("tv_shoppingmallpoints_a1"));
        // A full amount of 0 is no promotion: mall points 2240 * 10% = 224, profit 823.60.
        compute(new String[]{"ed_fullamount_a1", "ed_reduction_a1"}, new String[]{"0", "0"}, "823,60元", "36,77%");
    }

    @Test
    public void t1() {
        screen.tap("T1");
        // selling 108 * 2 = 216, fee 108 / 1.08 * 5% = 5, promotion funds 3% of 108 = 3.24,
        // promotion 216 * 60 / 300 = 43.20, mall points (216 - 43.20) * 5% = 8.64: profit 216 - 108
        // - 5 - 3.24 - 43.20 - 8.64 = 47.92, 47.92 / 216 = 22.19%.
        compute(new String[]{"ed_cost_t1", "ed_magnification_t1", "ed_goodspreparation_t1", "ed_promotionfunds_t1",
                        "ed_fullamount_t1", "ed_reduction_t1", "ed_shoppingmallpoints_t1"},
                new String[]{"108", "2", "5", "3", "300", "60", "5"}, "47,92元", "22,19%");
        assertEquals("216,00元", screen.text("tv_selling_t1"));
        assertEquals("編貨費:5,00元", screen.text("tv_goodspreparation_t1"));
        assertEquals("推廣經費:3,24元", screen.text("tv_promotionfunds_t1"));
        // (216 - 43.20) / 216 = 80%.
        assertEquals("活動折扣:80% 43,20元", screen.text("tv_reduction_t1"));
        // Unlike the other tabs, this line ends in the bare number with no 元.
        assertEquals("商城扣點:8,64", screen.text("tv_shoppingmallpoints_t1"));
        // A spend of 0 is no promotion: mall points 216 * 5% = 10.80, profit 88.96.
        compute(new String[]{"ed_fullamount_t1", "ed_reduction_t1"}, new String[]{"0", "0"}, "88,96元", "41,19%");
    }

    @Test
    public void anEmptyFieldIsNamedAndChangesNoResult() {
        String[] fields = {"ed_manualcost_gold", "ed_goldcost_gold", "ed_dataycost_gold", "ed_manualprice_gold",
                "ed_goodspreparation_gold", "ed_fullamount_gold", "ed_reduction_gold", "ed_Shoppingmallpoints_gold"};
        compute(fields, new String[]{"100", "1000", "1200", "300", "2", "1000", "100", "5"}, "162,50元", "10,83%");
        // Of two empty fields the first in the form is named; the last result stays.
        screen.type("ed_manualprice_gold", "");
        screen.type("ed_reduction_gold", "");
        screen.type("ed_manualcost_gold", "200");
        // Empty arrays mean nothing is typed: only 計算 is pressed and the old results are checked.
        compute(new String[0], new String[0], "162,50元", "10,83%");
        // Manual price comes before reduction in the form, so it is the field named.
        assertEquals("手工標價不能為空，請輸入", Screen.toast());
        // The breakdown stays too: the total is still 300 + 1200.
        assertEquals("1500,00元", screen.text("tv_totalprice"));
    }
}
