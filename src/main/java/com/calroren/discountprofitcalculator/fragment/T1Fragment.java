/*
 * Form for one pricing calculation: it takes a cost, a price multiplier, a prep-fee percent, a
 * promotion percent, a spend threshold with its reduction, and a mall commission percent, and from
 * them works out the selling price, each fee and the net profit. The view is inflated and the
 * fragment registered with EventBus on the first onCreateView call. A SendTagbean tagged "4" reads
 * and checks the inputs, fills the result labels and posts a CallbackBean keyed "T1" with profit
 * and profit rate. A CleanBean tagged "4" empties the form, and onDestroy unregisters.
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
import com.calroren.discountprofitcalculator.bean.SendTagbean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;

public class T1Fragment extends Fragment {

    /**
     * Root view kept after the first onCreateView so that a later call returns the same inflated
     * layout instead of building it again and registering again.
     */
    private View mView;

    //成本
    private EditText edCostT1;
    //倍率
    private EditText edMagnificationT1;
    //售价
    private TextView tvSellingT1;
    //編貨費
    private EditText edGoodspreparationT1;
    private TextView tvGoodspreparationT1;
    //推廣經費
    private EditText edPromotionfundsT1;
    private TextView tvPromotionfundsT1;
    //購物滿
    private EditText edFullamountT1;
    //減
    private EditText edReductionT1;
    private TextView tvReductionT1;
    //商城扣點
    private EditText edShoppingmallpointsT1;
    private TextView tvShoppingmallpointsT1;

    //成本
    private String mManualcost = "";
    //倍率
    private String mMagnification = "";
    //售价
    private String mSelling = "";
    //購物滿
    private String mFullamount = "";
    //減
    private String mReduction = "";
    private String showReduction = "";
    //商城扣點
    private String mShoppingmallpoints = "";
    private String showShoppingmallpoints = "";
    //編貨費
    private String mGoodspreparation = "";
    //推廣經費
    private String mPromotion = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation, lookup and registration happen only on the first call; the isRegistered check
        // keeps register from running twice for this subscriber, which EventBus rejects with an
        // exception.
        if (mView == null) {
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            mView = inflater.inflate(R.layout.fragment_t1, container, false);
            // initView must run after inflate, since every widget field is looked up inside this
            // root.
            initView(mView);
        }
        return mView;
    }

    private void initView(View view) {

        //成本
        edCostT1 = view.findViewById(R.id.ed_cost_t1);
        //倍率
        edMagnificationT1 = view.findViewById(R.id.ed_magnification_t1);
        //售价
        tvSellingT1 = view.findViewById(R.id.tv_selling_t1);
        //編貨費
        edGoodspreparationT1 = view.findViewById(R.id.ed_goodspreparation_t1);
        tvGoodspreparationT1 = view.findViewById(R.id.tv_goodspreparation_t1);
        //推廣經費
        edPromotionfundsT1 = view.findViewById(R.id.ed_promotionfunds_t1);
        tvPromotionfundsT1 = view.findViewById(R.id.tv_promotionfunds_t1);
        //購物滿
        edFullamountT1 = view.findViewById(R.id.ed_fullamount_t1);
        //減
        edReductionT1 = view.findViewById(R.id.ed_reduction_t1);
        tvReductionT1 = view.findViewById(R.id.tv_reduction_t1);
        //商城扣點
        edShoppingmallpointsT1 = view.findViewById(R.id.ed_shoppingmallpoints_t1);
        tvShoppingmallpointsT1 = view.findViewById(R.id.tv_shoppingmallpoints_t1);
    }

    /*
     * 計算
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(SendTagbean message) {

        // Only a SendTagbean whose tag equals "4" starts a calculation; any other tag, including
        // null, is ignored because equals is called on the literal.
        if ("4".equals(message.getTag())) {
            /*-------------------------------獲取數據-----------------------------*/
            // 成本
            mManualcost = edCostT1.getText().toString();
            //倍率
            mMagnification = edMagnificationT1.getText().toString();
            //編貨費
            mGoodspreparation = edGoodspreparationT1.getText().toString();
            //推廣經費
            mPromotion = edPromotionfundsT1.getText().toString();
            //購物滿
            mFullamount = edFullamountT1.getText().toString();
            //減
            mReduction = edReductionT1.getText().toString();
            //商城扣點
            mShoppingmallpoints = edShoppingmallpointsT1.getText().toString();
            /*
            * 輸入為空時
            * */
            if ("".equals(mManualcost)) {
                // The checks run in field order, so only the first empty field is reported, and
                // nothing is calculated or posted until all seven hold text; each must also be
                // text Double.parseDouble accepts, or it throws NumberFormatException.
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

                /*
                * 計算開始
                * */
                /*--------------------------售价----------------------------------*/
                double selling = Double.parseDouble(mManualcost) * Double.parseDouble(mMagnification);
                // Selling price is cost times multiplier, e.g. cost 100 and multiplier 3 give
                // 300.00元.
                tvSellingT1.setText(getDoubleprice(selling) + "元");

                /*--------------------------編貨費----------------------------------*/
                double goodspreparation = (Double.parseDouble(mManualcost) / 1.08) * Double.parseDouble(mGoodspreparation) / 100;
                // The prep fee takes the given percent of the cost divided by 1.08: at cost 100
                // and a value of 5, 100 / 1.08 * 5 / 100 = 4.6296, shown as 4.63元.
                tvGoodspreparationT1.setText("編貨費:" + getDoubleprice(goodspreparation) + "元");

                /*--------------------------推廣經費----------------------------------*/
                double promotion = Double.parseDouble(mManualcost) * Double.parseDouble(mPromotion)/ 100;
                // Promotion funds are that percent of the cost, so 2 on a cost of 100 gives 2.00元.
                tvPromotionfundsT1.setText("推廣經費:"  + getDoubleprice(promotion) + "元");

                /*--------------------------購物滿減----------------------------------*/
                double fullamount = Double.parseDouble(mFullamount);
                double reduction = Double.parseDouble(mReduction);

                // Share of the price still paid after the reduction: spend 300, minus 60 gives 240
                // / 300 = 0.8. A spend of 0 means no promotion, so the share is 1.
                double fullreduction = fullamount == 0 ? 1 : (fullamount-reduction)/fullamount;
                // Amount the promotion takes off the selling price: with selling 300 and a share
                // of 0.8, 300 - 300 * 0.8 = 60.
                double fullreductionShow = selling-selling*fullreduction;

                // The ratio is rounded to a whole percent, so 0.8 is shown as 80%.
                int percentageDiscount = (int)Math.round(fullreduction*100);
                tvReductionT1.setText("活動折扣:"+percentageDiscount+"% "+getDoubleprice(fullreductionShow)+"元");

                /*--------------------------商城扣點----------------------------------*/
                double shoppingmallpoints = ((selling - fullreductionShow)* Double.parseDouble(mShoppingmallpoints)/100);
                // Commission is charged on the price after the reduction, (300 - 60) * 10 / 100 =
                // 24 for a rate of 10; unlike the other labels, no 元 suffix is appended.
                tvShoppingmallpointsT1.setText("商城扣點:" + getDoubleprice(shoppingmallpoints));
                /*--------------------------純毛利----------------------------------*/
                double result = selling - Double.parseDouble(mManualcost) - goodspreparation- promotion- fullreductionShow- shoppingmallpoints;
                // Net profit removes the cost and every fee from the selling price; with the
                // figures above 300 - 100 - 4.6296 - 2 - 60 - 24 = 109.37, and the rate is 109.37
                // / 300 * 100 = 36.46. A selling price of 0 makes this division give NaN or
                // infinity rather than throw.
                double resultRate = result / selling * 100;

                String resultDataT1 = getDoubleprice(result);
                String resultDataRateT1 = getDoubleprice(resultRate);

                Log.d("resultDataT1","純毛利="+resultDataT1+";毛利率="+resultDataRateT1);

                // Both values go out as two-decimal strings under the key "T1" to whatever
                // subscribes to CallbackBean; the raw doubles are not sent.
                EventBus.getDefault().post(new CallbackBean("T1",resultDataT1,resultDataRateT1));
            }
        }
    }

    /*
     * 清空資料
     * */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(CleanBean message) {

        // A CleanBean carrying "4" resets every input and result label; the inputs get null, which
        // an EditText shows as empty text.
        if ("4".equals(message.getClean())) {

            edCostT1.setText(null);
            edMagnificationT1.setText(null);
            tvSellingT1.setText("");
            edGoodspreparationT1.setText(null);
            tvGoodspreparationT1.setText("");
            edPromotionfundsT1.setText(null);
            tvPromotionfundsT1.setText("");
            edFullamountT1.setText(null);
            edReductionT1.setText(null);
            tvReductionT1.setText("");
            edShoppingmallpointsT1.setText(null);
            tvShoppingmallpointsT1.setText("");
        }
    }

    //保留2位小数。
    private String getDoubleprice(double pr) {
        // The # before the point drops a leading zero, so 0.456 formats as .46 and 4.6296 as 4.63;
        // DecimalFormat rounds half-even by default.
        DecimalFormat myformat = new DecimalFormat("#.00");
        return myformat.format(pr);
    }

    //保留4位小数
    private String getRate(Double rate) {
        // Same pattern with four decimal places, so 0.5 formats as .5000.
        DecimalFormat myformat = new DecimalFormat("#.0000");
        return myformat.format(rate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than when the view goes keeps the fragment receiving events
        // for as long as it exists, matching the mView cache that onCreateView reuses.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
