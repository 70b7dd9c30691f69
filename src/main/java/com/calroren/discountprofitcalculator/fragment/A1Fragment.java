/*
 * Calculator screen that waits for a SendTagbean tagged "3" on the EventBus and reads seven
 * inputs. It rejects the first empty one with a toast, or else shows selling price, goods
 * preparation fee, promotion funds, threshold discount and mall commission, then posts gross
 * profit and its rate as a CallbackBean tagged "A1". A CleanBean valued "3" empties every input
 * and result label. Events arrive from the first view build until onDestroy, and handlers run on
 * the main thread so they may touch widgets.
 */
package com.calroren.discountprofitcalculator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calroren.discountprofitcalculator.R;
import com.calroren.discountprofitcalculator.bean.CallbackBean;
import com.calroren.discountprofitcalculator.bean.CleanBean;
import com.calroren.discountprofitcalculator.bean.SendTagbean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;

/**
 * A1
 */
public class A1Fragment extends Fragment {

    /**
     * Inflated once and handed back on every later onCreateView, so registration and the widget
     * lookups in initView happen a single time per fragment instance.
     */
    private View mView;
    private EditText edCostA1, edMagnificationA1, edGoodspreparationA1, edPromotionfundsA1, edFullamountA1, edReductionA1, edShoppingmallpointsA1;
    private TextView tvSellingA1, tvGoodspreparationA1, tvPromotionfundsA1, tvReductionA1, tvShoppingmallpointsA1;
    /**
     * Raw input text captured by the last calculation request; the clear handler empties the
     * widgets but leaves these strings as they were.
     */
    private String mManualcost = "", mMagnification = "", mSelling = "", mGoodspreparation = "",
            mFullamount = "", mReduction = "", showReduction = "", mShoppingmallpoints = "",
            showShoppingmallpoints = "", mPromotion = "";
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mView = inflater.inflate(R.layout.fragment_a1, container, false);
            initView(mView);
        }
        return mView;
    }

    /**
     * Must run before any bus event is handled, since both handlers dereference these widgets
     * without null checks.
     */
    private void initView(View view) {
        edCostA1 = view.findViewById(R.id.ed_cost_a1);
        edMagnificationA1 = view.findViewById(R.id.ed_magnification_a1);
        tvSellingA1 = view.findViewById(R.id.tv_selling_a1);
        edGoodspreparationA1 = view.findViewById(R.id.ed_goodspreparation_a1);
        tvGoodspreparationA1 = view.findViewById(R.id.tv_goodspreparation_a1);
        edPromotionfundsA1 = view.findViewById(R.id.ed_promotionfunds_a1);
        tvPromotionfundsA1 = view.findViewById(R.id.tv_promotionfunds_a1);
        edFullamountA1 = view.findViewById(R.id.ed_fullamount_a1);
        edReductionA1 = view.findViewById(R.id.ed_reduction_a1);
        tvReductionA1 = view.findViewById(R.id.tv_reduction_a1);
        edShoppingmallpointsA1 = view.findViewById(R.id.ed_shoppingmallpoints_a1);
        tvShoppingmallpointsA1 = view.findViewById(R.id.tv_shoppingmallpoints_a1);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(SendTagbean event) {
        // Every SendTagbean reaches every registered screen, so this value check makes only this
        // screen compute; other tags are ignored.
        if ("3".equals(event.getTag())) {
            mManualcost = edCostA1.getText().toString();
            mMagnification = edMagnificationA1.getText().toString();
            mGoodspreparation = edGoodspreparationA1.getText().toString();
            mPromotion = edPromotionfundsA1.getText().toString();
            mFullamount = edFullamountA1.getText().toString();
            mReduction = edReductionA1.getText().toString();
            mShoppingmallpoints = edShoppingmallpointsA1.getText().toString();
            // Checked in field order, stopping at the first empty one, so one toast names one
            // missing field and nothing is computed or posted.
            if ("".equals(mManualcost)) {
                Toast.makeText(getContext(), "成本不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mMagnification)) {
                Toast.makeText(getContext(), "倍率不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mGoodspreparation)) {
                Toast.makeText(getContext(), "編貨費不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mPromotion)) {
                Toast.makeText(getContext(), "推廣經費不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mFullamount)) {
                Toast.makeText(getContext(), "購物滿X元不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mReduction)) {
                Toast.makeText(getContext(), "減X元不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mShoppingmallpoints)) {
                Toast.makeText(getContext(), "商城扣點不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else {
                //售价=成本X选用倍率
                double selling = Double.parseDouble(mManualcost) * Double.parseDouble(mMagnification);
                tvSellingA1.setText(getDoubleprice(selling) + "元");
                //编货费=（成本/1.12）*编货费率=編貨費*要求
                double showGoodspreparation = Double.parseDouble(mManualcost) / 1.12 * Double.parseDouble(mGoodspreparation) / 100;
                tvGoodspreparationA1.setText("編貨費:" + getDoubleprice(showGoodspreparation) + "元");
                //推广经费=成本*要求推广经费率=推广經費*要求
                double showPromotion = Double.parseDouble(mManualcost) * Double.parseDouble(mPromotion) / 100;
                tvPromotionfundsA1.setText("推廣經費:" + getDoubleprice(showPromotion) + "元");
                //活动折扣=要求满X减X
                //折扣率=（购物满X-减X）/满X
                // A full amount of 0 means no promotion, so the rate is 1.
                double discount = Double.parseDouble(mFullamount) == 0 ? 1
                        : (Double.parseDouble(mFullamount) - Double.parseDouble(mReduction)) / Double.parseDouble(mFullamount);
                // Discount amount is selling * (1 - rate): selling 200 with full 200 and reduction
                // 40 gives rate 0.8 and amount 40; a full amount of 0 gives 0.
                double showDiscount = (selling - (selling * discount));
                // Rounded to a whole percent: 0.8 gives 80.
                int percentageDiscount = (int) Math.round(discount * 100);
                tvReductionA1.setText("活動折扣:" + percentageDiscount + "% " + getDoubleprice(showDiscount) + "元");

                //商城扣点=（售价－要求点前售价）*商城扣点率
                double mallPoints = (selling - showDiscount) * Double.parseDouble(mShoppingmallpoints) / 100;
                tvShoppingmallpointsA1.setText("商城扣點:" + getDoubleprice(mallPoints) + "元");
                //毛利=销售-成本-推广经费-虚拟支出
                double result = selling - Double.parseDouble(mManualcost) - showGoodspreparation - showPromotion - showDiscount - mallPoints;
                String resultData = getDoubleprice(result);
                //毛利率=毛利／售价x100
                double resultRate = (result / selling) * 100;
                String resultDataRate = getDoubleprice(resultRate);
                // Both values leave as formatted strings, so subscribers receive display text
                // rather than numbers.
                EventBus.getDefault().post(new CallbackBean("A1", resultData, resultDataRate));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(CleanBean event) {
        if ("3".equals(event.getClean())) {
            edCostA1.setText(null);
            edMagnificationA1.setText(null);
            tvSellingA1.setText("");
            edGoodspreparationA1.setText(null);
            tvGoodspreparationA1.setText("");
            edPromotionfundsA1.setText(null);
            tvPromotionfundsA1.setText("");
            edFullamountA1.setText(null);
            edReductionA1.setText(null);
            tvReductionA1.setText("");
            edShoppingmallpointsA1.setText(null);
            tvShoppingmallpointsA1.setText("");
        }
    }

    /**
     * Four decimals with no forced leading zero: 0.5 gives .5000.
     */
    private String getRate(Double num) {
        return new DecimalFormat("#.0000").format(num);
    }

    /**
     * Two decimals with DecimalFormat's default half-even rounding and no forced leading zero:
     * 3.14159 gives 3.14, 0.5 gives .50, -2.5 gives -2.50.
     */
    private String getDoubleprice(double num) {
        return new DecimalFormat("#.00").format(num);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than onDestroyView keeps the handlers subscribed while
        // the cached view is detached, since they still reference its widgets.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
