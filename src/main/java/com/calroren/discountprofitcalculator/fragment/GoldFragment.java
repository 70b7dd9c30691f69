/*
 * Computes the net profit and margin rate of a gold item sale from eight entry fields and reports
 * both over EventBus. newInstance stores a list of day-price beans in the arguments. onCreateView
 * inflates the layout once, registers with the default bus, binds the views in initView and then
 * prefills the gold cost and day price through getData, which needs those views bound first. A
 * SendTagbean with tag "0" runs the calculation, writes the breakdown texts and posts a
 * CallbackBean tagged "Go". A CleanBean with clean "0" empties the entry fields, and onDestroy
 * unregisters from the bus.
 */
package com.calroren.discountprofitcalculator.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calroren.discountprofitcalculator.R;
import com.calroren.discountprofitcalculator.bean.CallbackBean;
import com.calroren.discountprofitcalculator.bean.CleanBean;
import com.calroren.discountprofitcalculator.bean.DaySellingbean;
import com.calroren.discountprofitcalculator.bean.SendTagbean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoldFragment extends Fragment {

    /**
     * Inflated once and then reused, so later onCreateView calls return the same tree with the
     * values already typed into it.
     */
    private View mView;
    private EditText edManualcostGold;
    private EditText edGoldcostGold;
    private EditText edDataycostGold;
    private EditText edManualpriceGold;
    private EditText edGoodspreparationGold;
    private EditText edFullamountGold;
    private EditText edReductionGold;
    private EditText edShoppingmallpointsGold;
    private TextView tvGoodspreparationGold;
    private TextView tvReductionGold;
    private TextView tvShoppingmallpointsGold;
    private TextView tv_totalprice;
    /**
     * Holds the list read from the arguments in getData; the empty list set in initView is
     * replaced there.
     */
    private List<DaySellingbean> sellingbeans;
    /**
     * Text read from the fields at each calculation. The values start empty and are overwritten on
     * every SendTagbean with tag "0"; mGoldcost and mDataycost are also set from the beans in
     * getData.
     */
    private String mManualcost = "";
    private String mGoldcost = "";
    private String mDataycost = "";
    private String mManualprice = "";
    private String mTotalprice = "";
    private String mGoodspreparation = "";
    private String showGoodspreparation = "";
    private String mFullamount = "";
    private String mReduction = "";
    private String showReduction = "";
    private String mShoppingmallpoints = "";
    private String showShoppingmallpoints = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registering, binding and prefilling run only when no view is cached, so they happen once
        // per fragment instance even if the framework asks for the view again.
        if (null == mView) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            mView = inflater.inflate(R.layout.fragment_gold, container, false);
            initView(mView);
            // getData writes into the fields, so it must come after initView.
            getData();
        }
        return mView;
    }

    private void getData() {
        // Reads the list under the same key that newInstance writes; if either key is renamed, the
        // two fields are no longer prefilled.
        sellingbeans = (List<DaySellingbean>) this.getArguments().getSerializable("listBeansGo");
        // With a null or empty list, the gold cost and day price fields keep the layout's initial
        // content.
        if (sellingbeans != null && sellingbeans.size() > 0){
            // Each pass overwrites both values, so only the last bean's gold price and day gold
            // price reach the fields.
            for (DaySellingbean bean :sellingbeans){
                mGoldcost = bean.getGoldPrice();
                mDataycost = bean.getDayGold();
            }
            edGoldcostGold.setText(mGoldcost);
            edDataycostGold.setText(mDataycost);
        }
    }

    private void initView(View v) {
        sellingbeans = new ArrayList<>();
        edManualcostGold = v.findViewById(R.id.ed_manualcost_gold);
        edGoldcostGold = v.findViewById(R.id.ed_goldcost_gold);
        edDataycostGold = v.findViewById(R.id.ed_dataycost_gold);
        edManualpriceGold = v.findViewById(R.id.ed_manualprice_gold);
        tv_totalprice = v.findViewById(R.id.tv_totalprice);
        edGoodspreparationGold = v.findViewById(R.id.ed_goodspreparation_gold);
        tvGoodspreparationGold = v.findViewById(R.id.tv_goodspreparation_gold);
        edFullamountGold = v.findViewById(R.id.ed_fullamount_gold);
        edReductionGold= v.findViewById(R.id.ed_reduction_gold);
        tvReductionGold= v.findViewById(R.id.tv_reduction_gold);
        edShoppingmallpointsGold= v.findViewById(R.id.ed_Shoppingmallpoints_gold);
        tvShoppingmallpointsGold= v.findViewById(R.id.tv_shoppingmallpoints_gold);
    }


    /**
     * Every registered SendTagbean subscriber receives each event. The tag "0" selects this gold
     * calculation, while the platinum screen reacts to "1".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(SendTagbean sendTagbean) {
        if ("0".equals(sendTagbean.getTag())) {

            // All inputs are re-read on each request, so any edit made since the previous run is
            // used.
            mManualcost = edManualcostGold.getText().toString();
            mGoldcost = edGoldcostGold.getText().toString();
            mDataycost = edDataycostGold.getText().toString();
            mManualprice = edManualpriceGold.getText().toString();
            mTotalprice = "";
            mGoodspreparation = edGoodspreparationGold.getText().toString();
            showGoodspreparation = "";
            mFullamount = edFullamountGold.getText().toString();
            mReduction = edReductionGold.getText().toString();
            showReduction = "";
            mShoppingmallpoints= edShoppingmallpointsGold.getText().toString();
            showShoppingmallpoints = "";

            // Fields are checked in screen order. Only the first empty one is reported, and in
            // that case nothing is calculated, shown or posted.
            if ("".equals(mManualcost)) {
                Toast.makeText(getContext(), "手工成本不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mGoldcost)) {
                Toast.makeText(getContext(), "金價成本不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mDataycost)) {
                Toast.makeText(getContext(), "當日售價不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mManualprice)) {
                Toast.makeText(getContext(), "手工標價不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mGoodspreparation)) {
                Toast.makeText(getContext(), "編貨費不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mFullamount)) {
                Toast.makeText(getContext(), "購物滿X元不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mReduction)) {
                Toast.makeText(getContext(), "減X元不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mShoppingmallpoints)) {
                Toast.makeText(getContext(), "商城扣點不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else {
                // Manual price and day price may have decimals. Example: 300 + 1200 = 1500.
                double totalPrice = Double.parseDouble(mManualprice) + Double.parseDouble(mDataycost);
                tv_totalprice.setText(getDoubleprice(totalPrice) + "元");//總售價

                // The goods preparation input is a percentage of the gold cost: 2 with a gold cost
                // of 1000 gives 2 * 1000 / 100 = 20.
                double goodspreparation = (Double.parseDouble(mGoodspreparation) * Double.parseDouble(mGoldcost)) / 100;
                tvGoodspreparationGold.setText("編貨費:" + getDoubleprice(goodspreparation) + "元");//編貨費

                // discount is the share still paid after the promotion: full 1000 and reduction 100
                // give 0.9. A full amount of 0 means no promotion, so the whole price is paid.
                double discount = Double.parseDouble(mFullamount) == 0 ? 1
                        : ((Double.parseDouble(mFullamount) - Double.parseDouble(mReduction))
                        / Double.parseDouble(mFullamount));
                // zhe is the promotion amount taken off the total. The rate in discount is applied
                // to the whole total, whatever its size relative to the full amount, so 1500 -
                // 1500 * 0.9 = 150.
                double zhe = totalPrice - totalPrice * discount;
                // Rounds the exact binary value of discount away from zero to a whole number, so
                // 0.9 becomes 1 and 1 stays 1.
                BigDecimal decimal = new BigDecimal(discount);
                BigDecimal setScale = decimal.setScale(0, RoundingMode.UP);
                int intValue = setScale.intValue();
                // discount is rounded to a whole percent, so 0.9 is shown as 90%.
                int percentageDiscount = (int) Math.round(discount * 100);
                tvReductionGold.setText("活動折扣:" + percentageDiscount + "% " + getDoubleprice(zhe) + "元");


                // Mall points are charged on the price after the promotion: (1500 - 150) * 5 / 100 =
                // 67.5.
                double mallPoints = (totalPrice - zhe) * Double.parseDouble(mShoppingmallpoints) / 100;
                tvShoppingmallpointsGold.setText("商場扣點" + getDoubleprice(mallPoints) + "元");

                // Net margin with the numbers above and a manual cost of 100: 1500 - 67.5 - 150 -
                // 20 - 1000 - 100 = 162.5.
                double result = totalPrice - mallPoints - zhe - goodspreparation -
                        Double.parseDouble(mGoldcost) -//金價成本
                        Double.parseDouble(mManualcost);//手工成本

                // Both outputs are formatted text, so a CallbackBean receiver gets two-decimal
                // strings rather than numbers.
                String resultData = getDoubleprice(result);
                // Margin rate as a percentage of total price: 162.5 / 1500 * 100 gives "10.83".
                String resultDataRate = getDoubleprice((result / totalPrice) * 100);
                Log.d("resultDataGo", "純毛利=" + resultData + ";毛利率=" + resultDataRate);
                // The source tag "Go" lets a CallbackBean subscriber tell this result apart from
                // the platinum one, which is tagged "Pl".
                EventBus.getDefault().post(new CallbackBean("Go", resultData, resultDataRate));
            }
        }
    }

    /**
     * Clears the entry fields and result texts when clean is "0". The gold cost and day price
     * fields are left alone, so the values prefilled from the arguments survive a clear.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(CleanBean cleanBean) {
        if ("0".equals(cleanBean.getClean())) {
            edManualcostGold.setText(null);
            edManualpriceGold.setText(null);
            tv_totalprice.setText("");
            edGoodspreparationGold.setText(null);
            tvGoodspreparationGold.setText("");
            edFullamountGold.setText(null);
            edReductionGold.setText(null);
            tvReductionGold.setText("");
            edShoppingmallpointsGold.setText(null);
            tvShoppingmallpointsGold.setText("");
        }
    }


    /**
     * Puts the list into the arguments Bundle, which the framework hands back to a re-created
     * fragment. The list's class must implement Serializable, or the cast throws
     * ClassCastException.
     */
    public static GoldFragment newInstance(List<DaySellingbean> list) {
        GoldFragment fragment = new GoldFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("listBeansGo", (Serializable) list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Formats with exactly two decimals and no forced integer digit, so 10.8333 gives "10.83" and
     * 0.5 gives ".50". DecimalFormat rounds half-even by default and uses the locale's decimal
     * separator.
     */
    private String getDoubleprice(double price) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return decimalFormat.format(price);
    }

    /**
     * Uses the same pattern style as getDoubleprice but with four decimals; for example, 0.9 gives
     * ".9000".
     */
    private String getRate(Double price) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0000");
        return decimalFormat.format(price);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView so the bus stops delivering events to this
        // fragment. The check covers an instance whose view was never created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
