/*
 * Computes the net profit and margin rate of a platinum item sale and sends both to CallbackBean
 * subscribers. It uses the same steps as the gold screen, but with its own argument key
 * "listBeansPl", request tag "1" and result tag "Pl". The static newInstance packs the day-price
 * list into the arguments. The first onCreateView registers with the default EventBus, inflates
 * and binds the views, then copies the platinum cost and day price into their fields. SendTagbean
 * events drive the calculation and CleanBean events reset the inputs. Registration lasts until
 * onDestroy.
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

public class PlatinumFragment extends Fragment {

    /**
     * Cached root view. A non-null value tells onCreateView that setup has already run for this
     * instance.
     */
    private View mView;
    private EditText edManualcostPlatinum;
    private EditText edPlatinumcostPlatinum;
    private EditText edDataycostPlatinum;
    private EditText edManualpricePlatinum;
    private EditText edGoodspreparationPlatinum;
    private EditText edFullamountPlatinum;
    private EditText edReductionPlatinum;
    private EditText edShoppingmallpointsPlatinum;
    private TextView tvGoodspreparationPlatinum;
    private TextView tvReductionPlatinum;
    private TextView tvShoppingmallpointsPlatinum;
    private TextView tv_totalprice;
    /**
     * Set from the arguments in getData. The ArrayList created in initView is overwritten right
     * after.
     */
    private List<DaySellingbean> sellingbeans;
    /**
     * Snapshots of the field texts. Each tag "1" request re-reads them; getData also fills
     * mPlatinumcost and mDataycost from the beans.
     */
    private String mManualcost = "";
    private String mPlatinumcost = "";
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

        // Guarding on the cached view keeps registration and prefill from repeating when the view
        // is requested again for the same instance.
        if (null == mView) {
            // Skips a second registration of this subscriber with the bus.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            mView = inflater.inflate(R.layout.fragment_platinum, container, false);
            initView(mView);
            // Must follow initView, because it writes into the fields that initView binds.
            getData();
        }
        return mView;
    }

    private void getData() {
        // The key has to match the one written in newInstance; a mismatch only leaves the cost and
        // day price fields unfilled.
        sellingbeans = (List<DaySellingbean>) this.getArguments().getSerializable("listBeansPl");
        // A null or empty list skips prefilling, so those two fields stay as inflated.
        if (sellingbeans != null && sellingbeans.size() > 0) {
            // The loop keeps the last bean's platinum price and day price.
            for (DaySellingbean bean : sellingbeans) {
                mPlatinumcost = bean.getPlatinumPrice();
                mDataycost = bean.getDayPlatinum();
            }
            edPlatinumcostPlatinum.setText(mPlatinumcost);
            edDataycostPlatinum.setText(mDataycost);
        }
    }

    private void initView(View v) {
        // Throwaway list; getData assigns the list from the arguments once the views are bound.
        sellingbeans = new ArrayList<>();
        edManualcostPlatinum = v.findViewById(R.id.ed_manualcost_platinum);
        edPlatinumcostPlatinum = v.findViewById(R.id.ed_platinumcost_platinum);
        edDataycostPlatinum = v.findViewById(R.id.ed_dataycost_platinum);
        edManualpricePlatinum = v.findViewById(R.id.ed_manualprice_platinum);
        tv_totalprice = v.findViewById(R.id.tv_totalprice);
        edGoodspreparationPlatinum = v.findViewById(R.id.ed_goodspreparation_platinum);
        tvGoodspreparationPlatinum = v.findViewById(R.id.tv_goodspreparation_platinum);
        edFullamountPlatinum = v.findViewById(R.id.ed_fullamount_platinum);
        edReductionPlatinum = v.findViewById(R.id.ed_reduction_platinum);
        tvReductionPlatinum = v.findViewById(R.id.tv_reduction_platinum);
        edShoppingmallpointsPlatinum = v.findViewById(R.id.ed_Shoppingmallpoints_platinum);
        tvShoppingmallpointsPlatinum = v.findViewById(R.id.tv_shoppingmallpoints_platinum);
    }


    /**
     * Each SendTagbean reaches every subscriber. Only tag "1" runs this platinum calculation; the
     * gold screen handles "0".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(SendTagbean sendTagbean) {
        if ("1".equals(sendTagbean.getTag())) {

            // Inputs are re-read on every request, so changes typed since the previous run take
            // effect.
            mManualcost = edManualcostPlatinum.getText().toString();
            mPlatinumcost = edPlatinumcostPlatinum.getText().toString();
            mDataycost = edDataycostPlatinum.getText().toString();
            mManualprice = edManualpricePlatinum.getText().toString();
            mTotalprice = "";
            mGoodspreparation = edGoodspreparationPlatinum.getText().toString();
            showGoodspreparation = "";
            mFullamount = edFullamountPlatinum.getText().toString();
            mReduction = edReductionPlatinum.getText().toString();
            showReduction = "";
            mShoppingmallpoints = edShoppingmallpointsPlatinum.getText().toString();
            showShoppingmallpoints = "";

            // The first empty field in screen order produces its message and stops the run, so no
            // text is updated and no CallbackBean is posted.
            if ("".equals(mManualcost)) {
                Toast.makeText(getContext(), "手工成本不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mPlatinumcost)) {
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
                // Decimals are allowed here; for example, 300 + 1200 gives a total of 1500.
                double totalPrice = Double.parseDouble(mManualprice) + Double.parseDouble(mDataycost);
                tv_totalprice.setText(getDoubleprice(totalPrice) + "元");//總售價

                // The goods preparation input is a percent of the platinum cost, for example 2 *
                // 1000 / 100 = 20.
                double goodspreparation = (Double.parseDouble(mGoodspreparation) * Double.parseDouble(mPlatinumcost)) / 100;
                tvGoodspreparationPlatinum.setText("編貨費:" + getDoubleprice(goodspreparation) + "元");//編貨費

                // discount is the share of the full amount still paid: (1000 - 100) / 1000 = 0.9. A
                // full amount of 0 means no promotion, so discount is 1.
                double discount = Double.parseDouble(mFullamount) == 0 ? 1
                        : ((Double.parseDouble(mFullamount) - Double.parseDouble(mReduction))
                        / Double.parseDouble(mFullamount));
                // zhe is the amount the promotion removes. The rate is applied to the full total
                // rather than stepped per full amount, so 1500 - 1500 * 0.9 = 150.
                double zhe = totalPrice - totalPrice * discount;
                // Rounds discount up to a whole number (RoundingMode.UP, away from zero); for
                // example, 0.9 becomes 1.
                BigDecimal decimal = new BigDecimal(discount);
                BigDecimal setScale = decimal.setScale(0, RoundingMode.UP);
                int intValue = setScale.intValue();
                // Rounding to a whole percent turns 0.9 into the displayed "90%".
                int percentageDiscount = (int) Math.round(discount * 100);
                tvReductionPlatinum.setText("活動折扣:" + percentageDiscount + "% " + getDoubleprice(zhe) + "元");


                // Mall points apply to the price after the promotion: 1350 * 5 / 100 = 67.5.
                double mallPoints = (totalPrice - zhe) * Double.parseDouble(mShoppingmallpoints) / 100;
                tvShoppingmallpointsPlatinum.setText("商場扣點" + getDoubleprice(mallPoints) + "元");

                // Profit after mall points, discount, goods preparation, platinum cost and manual
                // cost: 1500 - 67.5 - 150 - 20 - 1000 - 100 = 162.5.
                double result = totalPrice - mallPoints - zhe - goodspreparation -
                        Double.parseDouble(mPlatinumcost) -//金價成本
                        Double.parseDouble(mManualcost);//手工成本

                // The result is carried as formatted text, so listeners receive strings such as
                // "162.50" instead of doubles.
                String resultData = getDoubleprice(result);
                // The rate is relative to the total price, so 162.5 on 1500 gives "10.83".
                String resultDataRate = getDoubleprice((result / totalPrice) * 100);

                Log.d("resultDataP1", "純毛利=" + resultData + ";毛利率=" + resultDataRate);
                // Posts the result under source tag "Pl" so a CallbackBean subscriber can separate
                // it from gold results tagged "Go".
                EventBus.getDefault().post(new CallbackBean("Pl", resultData, resultDataRate));
            }
        }
    }

    /**
     * Clean value "1" resets this screen's entry fields and result texts. The platinum cost and
     * day price fields are kept, so the prefilled values stay available for the next run.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(CleanBean cleanBean) {
        if ("1".equals(cleanBean.getClean())) {
            edManualcostPlatinum.setText(null);
            edManualpricePlatinum.setText(null);
            tv_totalprice.setText("");
            edGoodspreparationPlatinum.setText(null);
            tvGoodspreparationPlatinum.setText("");
            edFullamountPlatinum.setText(null);
            edReductionPlatinum.setText(null);
            tvReductionPlatinum.setText("");
            edShoppingmallpointsPlatinum.setText(null);
            tvShoppingmallpointsPlatinum.setText("");
        }
    }


    /**
     * Stores the list under "listBeansPl" so the framework can restore it with the fragment. The
     * cast needs a Serializable list implementation, or it throws ClassCastException.
     */
    public static PlatinumFragment newInstance(List<DaySellingbean> list) {
        PlatinumFragment fragment = new PlatinumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("listBeansPl", (Serializable) list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Four-decimal counterpart of getDoubleprice, with no leading digit forced; 0.25 becomes
     * ".2500".
     */
    private String getRate(Double price) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0000");
        return decimalFormat.format(price);
    }

    /**
     * Pattern "#.00" always prints two decimals but may drop the integer zero, so 0.5 gives ".50"
     * and 162.5 gives "162.50". Rounding is half-even, and the separator follows the default
     * locale.
     */
    private String getDoubleprice(double price) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return decimalFormat.format(price);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in the first onCreateView call. The guard handles an
        // instance that never created its view and so never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
