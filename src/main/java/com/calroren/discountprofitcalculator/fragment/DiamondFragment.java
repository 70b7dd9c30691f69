/*
 * Calculator screen that responds to a SendTagbean tagged "2" by reading six inputs. It stops at
 * the first empty one with a toast, or else shows selling price, promotion funds, threshold
 * discount and mall commission, then logs and posts the gross profit and its rate in a
 * CallbackBean tagged "Di". No goods preparation fee enters this calculation. A CleanBean valued
 * "2" blanks all six inputs and four result labels. Bus registration starts with the first view
 * build and ends in onDestroy; handlers run on the main thread.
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
 * 鑽石
 */
public class DiamondFragment extends Fragment {

    /**
     * Cached after the first inflation and reused on every later onCreateView, so widget lookup
     * and registration run once per instance.
     */
    private View mView;
    private EditText edCostDiamond, edMagnificationDiamond, edPromotionfundsDiamond, edFullamountDiamond, edReductionDiamond, edShoppingmallpointsDiamond;
    private TextView tv_selling_diamond, tv_promotionfunds_diamond, tvReductionDiamond, tvShoppingmallpointsDiamond;
    /**
     * Raw input text from the most recent calculation request; clearing the widgets does not reset
     * these strings.
     */
    private String mManualcost = "", mMagnification = "", mSelling = "", mPromotionfunds = "",
            mFullamount = "", mReduction = "", showReduction = "", mShoppingmallpoints = "",
            showShoppingmallpoints = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Inflated without attaching; the fragment manager places the returned view into the
            // container.
            mView = inflater.inflate(R.layout.fragment_diamond, container, false);
            initView(mView);
        }
        return mView;
    }

    /**
     * Both handlers use these widgets unguarded, so this must complete before the first bus event
     * arrives.
     */
    private void initView(View view) {
        edCostDiamond = view.findViewById(R.id.ed_cost_diamond);
        edMagnificationDiamond = view.findViewById(R.id.ed_magnification_diamond);
        tv_selling_diamond = view.findViewById(R.id.tv_selling_diamond);
        edPromotionfundsDiamond = view.findViewById(R.id.ed_promotionfunds_diamond);
        edFullamountDiamond = view.findViewById(R.id.ed_fullamount_diamond);
        edReductionDiamond = view.findViewById(R.id.ed_reduction_diamond);
        tvReductionDiamond = view.findViewById(R.id.tv_reduction_diamond);
        edShoppingmallpointsDiamond = view.findViewById(R.id.ed_shoppingmallpoints_diamond);
        tvShoppingmallpointsDiamond = view.findViewById(R.id.tv_shoppingmallpoints_diamond);
        tv_promotionfunds_diamond = view.findViewById(R.id.tv_promotionfunds_diamond);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(SendTagbean event) {
        // Posts with any other tag reach this method too and are ignored here.
        if ("2".equals(event.getTag())) {
            mManualcost = edCostDiamond.getText().toString();
            mMagnification = edMagnificationDiamond.getText().toString();
            mPromotionfunds = edPromotionfundsDiamond.getText().toString();
            mFullamount = edFullamountDiamond.getText().toString();
            mReduction = edReductionDiamond.getText().toString();
            mShoppingmallpoints = edShoppingmallpointsDiamond.getText().toString();
            // Field order decides which single toast appears; an empty field stops the calculation
            // before any parsing or posting.
            if ("".equals(mManualcost)) {
                Toast.makeText(getContext(), "成本不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mMagnification)) {
                Toast.makeText(getContext(), "倍率不能為空，請輸入", Toast.LENGTH_LONG).show();
            } else if ("".equals(mPromotionfunds)) {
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
                tv_selling_diamond.setText(getDoubleprice(selling) + "元");
                //推广经费=成本*要求推广经费率=推广經費*要求
                double showPromotion = Double.parseDouble(mManualcost) * Double.parseDouble(mPromotionfunds) / 100;
                tv_promotionfunds_diamond.setText("推廣經費:" + getDoubleprice(showPromotion) + "元");
                //活动折扣=要求满X减X
                //折扣率=（购物满X-减X）/满X
                // A full amount of 0 means no promotion, so the rate is 1.
                double discount = Double.parseDouble(mFullamount) == 0 ? 1
                        : (Double.parseDouble(mFullamount) - Double.parseDouble(mReduction)) / Double.parseDouble(mFullamount);
                // Amount taken off the selling price: selling 200, full 200 and reduction 40 give
                // rate 0.8 and amount 40, while a full amount of 0 leaves 0.
                double showDiscount = (selling - (selling * discount));
                // Rounded to a whole percent: 0.8 gives 80.
                int percentageDiscount = (int) Math.round(discount * 100);
                tvReductionDiamond.setText("活動折扣:" + percentageDiscount + "% " + getDoubleprice(showDiscount) + "元");

                //商城扣点=（售价－要求点前售价）*商城扣点率
                double mallPoints = (selling - showDiscount) * Double.parseDouble(mShoppingmallpoints) / 100;
                tvShoppingmallpointsDiamond.setText("商場扣點:" + getDoubleprice(mallPoints) + "元");
                //毛利=销售-成本-推广经费-虚拟支出
                double result = selling - Double.parseDouble(mManualcost) - showPromotion - mallPoints - showDiscount;
                String resultData = getDoubleprice(result);
                //毛利率=毛利／售价x100
                double resultRate = (result / selling) * 100;
                String resultDataRate = getDoubleprice(resultRate);
                // Debug log of the same two strings that are posted next.
                Log.d("resultDataDi", "純毛利=" + resultData + ";毛利率=" + resultDataRate);
                // Subscribers get formatted text, not numbers, marked with the tag Di.
                EventBus.getDefault().post(new CallbackBean("Di", resultData, resultDataRate));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(CleanBean event) {
        if ("2".equals(event.getClean())) {
            // Null text leaves the field showing empty.
            edCostDiamond.setText(null);
            edMagnificationDiamond.setText(null);
            tv_selling_diamond.setText("");
            edPromotionfundsDiamond.setText(null);
            edFullamountDiamond.setText(null);
            edReductionDiamond.setText(null);
            tvReductionDiamond.setText("");
            edShoppingmallpointsDiamond.setText(null);
            tvShoppingmallpointsDiamond.setText("");
            tv_promotionfunds_diamond.setText("");
        }
    }

    /**
     * Four decimals without a forced leading zero: 0.25 gives .2500.
     */
    private String getRate(Double num) {
        return new DecimalFormat("#.0000").format(num);
    }

    /**
     * Two decimals with half-even rounding by default: 3.14159 gives 3.14, 0.5 gives .50.
     */
    private String getDoubleprice(double num) {
        return new DecimalFormat("#.00").format(num);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Done in onDestroy so the handlers stay subscribed while the cached view is detached
        // between view rebuilds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
