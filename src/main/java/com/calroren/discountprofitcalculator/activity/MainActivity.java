/*
 * Runs the main calculator screen, which has five tabs (gold, platinum, diamond/K gold, A1, T1)
 * and a footer that shows the gross profit and margin of the selected tab. On create it registers
 * with EventBus and builds the views and tab titles. If the network is up it fetches the day's
 * prices, and the Handler builds the pager once the answer or error arrives; without a network the
 * pager is built at once with an empty price list. Tab pages report results as CallbackBean
 * events, which are cached per tab. The clear and compute buttons post events carrying the
 * selected tab's index as a string.
 */
package com.calroren.discountprofitcalculator.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calroren.discountprofitcalculator.R;
import com.calroren.discountprofitcalculator.bean.CallbackBean;
import com.calroren.discountprofitcalculator.bean.CleanBean;
import com.calroren.discountprofitcalculator.bean.DaySellingbean;
import com.calroren.discountprofitcalculator.bean.SendTagbean;
import com.calroren.discountprofitcalculator.cofig.MainURL;
import com.calroren.discountprofitcalculator.fragment.A1Fragment;
import com.calroren.discountprofitcalculator.fragment.DiamondFragment;
import com.calroren.discountprofitcalculator.fragment.GoldFragment;
import com.calroren.discountprofitcalculator.fragment.PlatinumFragment;
import com.calroren.discountprofitcalculator.fragment.T1Fragment;
import com.calroren.discountprofitcalculator.https.GetDataHttps;
import com.calroren.discountprofitcalculator.utils.NetworkUtils;
import com.calroren.discountprofitcalculator.utils.SlidingTabLayout;
import com.zhy.autolayout.AutoLayoutActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the shared state between the pager, the footer and EventBus: stTag is the selected tab,
 * and each tab has its own pair of result strings.
 */
public class MainActivity extends AutoLayoutActivity implements View.OnClickListener {
    private LinearLayout ll_rootview;
    private RelativeLayout rl_rootbottm;
    private TextView tvClean;
    private ViewPager viewpagerFragment;
    private SlidingTabLayout tabFragment;
    private List<Fragment> fragmentList;
    private FragmentPagerAdapter mAdapter;
    private TextView tvShowPurewool;
    private TextView tvShowGrossprofitmargin;
    private List<String> dataList;
    private TextView btn_computer;
    private boolean networkConnected;
    /**
     * Starts as "0" because the pager opens on the first tab, and onPageSelected only fires when
     * the tab changes.
     */
    private String stTag = "0";
    private ProgressDialog loadingDialog;
    private String stGoldprice = "";
    private String stPlatinumprice = "";
    /**
     * Receives the list from the network answer; sellingbeans is the list handed to the gold and
     * platinum pages.
     */
    private List<DaySellingbean> sellingbeanList;
    private String stError = "";
    private  List<DaySellingbean> sellingbeans;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages are handled on that thread and may touch views.
     */
    private Handler sellinghandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // An answer that comes after the activity is destroyed has no screen to fill.
            if (MainActivity.this.isDestroyed()) {
                return;
            }
            // A what of 1 carries a list of DaySellingbean; any other value carries an error text
            // in obj.
            if (msg.what == 1) {
                sellingbeanList.clear();
                sellingbeanList = (List<DaySellingbean>) msg.obj;
                if (sellingbeanList.size() > 0 && sellingbeanList != null) {
                    // Only a non-empty answer replaces sellingbeans, otherwise the pages get the
                    // empty list from initView.
                    sellingbeans=sellingbeanList;
                    initFragment();
                    loadingDialog.dismiss();
                } else {
                    initFragment();
                    loadingDialog.dismiss();
                }
            } else {
                stError = (String) msg.obj;
                if (stError.length() != 0) {
                    Toast.makeText(MainActivity.this, stError, Toast.LENGTH_LONG).show();
                    initFragment();
                    loadingDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must run first because it creates the lists that initData and the Handler fill.
        initView();
        initData();
        networkConnected = NetworkUtils.isNetworkConnected(MainActivity.this);
        if (networkConnected) {
            initHttpData();
        } else {
            // Without a network the pages are built at once with the empty price list, and no
            // loading dialog is shown.
            initFragment();
            Toast.makeText(MainActivity.this, "網絡鏈接不可用，請從新檢測", Toast.LENGTH_LONG).show();
        }
        initListner();
    }

    private void initListner() {
        tvClean.setOnClickListener(this);
        btn_computer.setOnClickListener(this);
    }

    private void initHttpData() {
        HashMap<String , String> paramsMaps=new HashMap<>();
        paramsMaps.put("method","GetPrice");
        // The dialog is indeterminate and cannot be cancelled, so it stays up until the Handler
        // dismisses it or the activity is destroyed.
        loadingDialog=ProgressDialog.show(MainActivity.this, "", getString(R.string.loading), true, false);
        // The answer comes back asynchronously through sellinghandle and not as a return value.
        GetDataHttps.getDatas(MainActivity.this,paramsMaps,sellinghandle,MainURL.MAINURL,DaySellingbean.class);
    }

    private void initData() {
        // The order of these titles must match the order of the pages in initFragment, since
        // getPageTitle reads this list by the same position.
        dataList.add("黃金");
        dataList.add("鉑金");
        dataList.add("鑽石/K金");
        dataList.add("A1");
        dataList.add("T1");
    }

    /**
     * Runs once per launch, either from onCreate or from the Handler, and appends five new pages
     * to fragmentList each time it runs.
     */
    private void initFragment() {
        // Only the gold and platinum pages receive the price list; the other three are built
        // without arguments.
        GoldFragment tab1Fragment = GoldFragment.newInstance(sellingbeans);
        PlatinumFragment tab2Fragment = PlatinumFragment.newInstance(sellingbeans);
        DiamondFragment tab3Fragment = new DiamondFragment();
        A1Fragment tab4Fragment = new A1Fragment();
        T1Fragment tab5Fragment = new T1Fragment();
        fragmentList.add(tab1Fragment);
        fragmentList.add(tab2Fragment);
        fragmentList.add(tab3Fragment);
        fragmentList.add(tab4Fragment);
        fragmentList.add(tab5Fragment);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return dataList.get(position);
            }
        };
        viewpagerFragment.setCurrentItem(0);
        viewpagerFragment.setAdapter(mAdapter);
        tabFragment.setCustomTabView(R.layout.custom_tab, 0);
        // An opaque ARGB colour for the indicator under the selected tab.
        tabFragment.setSelectedIndicatorColors(0xFF95452A);
        tabFragment.setBackgroundColor(Color.WHITE);
        tabFragment.setViewPager(viewpagerFragment);
        viewpagerFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the position as text; for example, selecting the third tab gives "2",
                // which onClick then matches.
                stTag = position + "";
                if (position == 0) {
                    // Shows the cached result of the newly selected tab, or dashes if that tab has
                    // none yet.
                    showRate(stGrossprofitGo, stGrossprefitrateGo);
                }
                if (position == 1) {
                    showRate(stgrossprofitPl, stGrossprefitratePl);
                }
                if (position == 2) {
                    showRate(stgrossprofitDi, stGrossprefitrateDi);
                }
                if (position == 3) {
                    showRate(stgrossprofitA1, stGrossprefitrateA1);
                }
                if (position == 4) {
                    showRate(stgrossprofitT1, stGrossprefitrateT1);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only grossprofit is tested for emptiness; for example, "120" and "15" are shown as "120元"
     * and "15%", while "" shows "-" in both fields.
     */
    private void showRate(String grossprofit, String grossprofitrate) {
        if("".equals(grossprofit)){
            tvShowPurewool.setText("-");
            tvShowGrossprofitmargin.setText("-");
        }else {
            tvShowPurewool.setText(grossprofit + "元");
            tvShowGrossprofitmargin.setText(grossprofitrate + "%");
        }
    }

    private void initView() {
        fragmentList = new ArrayList<>();
        dataList = new ArrayList<>();
        sellingbeanList = new ArrayList<>();
        sellingbeans=new ArrayList<>();
        tvClean = findViewById(R.id.tv_clean);
        tabFragment = findViewById(R.id.tab_fragment);
        viewpagerFragment = findViewById(R.id.viewpager_fragment);
        tvShowPurewool = findViewById(R.id.tv_show_purewool);
        tvShowGrossprofitmargin = findViewById(R.id.tv_show_grossprofitmargin);
        btn_computer = findViewById(R.id.btn_computer);
        ll_rootview = findViewById(R.id.ll_rootview);
        rl_rootbottm = findViewById(R.id.rl_rootbottom);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                // Only the branch that matches the current tab runs, because stTag holds one of
                // "0" to "4".
                if ("0".equals(stTag)) {
                    stGrossprofitGo = "";
                    stGrossprefitrateGo = "";
                    showRate(stGrossprofitGo, stGrossprefitrateGo);
                }
                if ("1".equals(stTag)) {
                    stgrossprofitPl = "";
                    stGrossprefitratePl = "";
                    showRate(stgrossprofitPl, stGrossprefitratePl);
                }
                if ("2".equals(stTag)) {
                    stgrossprofitDi = "";
                    stGrossprefitrateDi = "";
                    showRate(stgrossprofitDi, stGrossprefitrateDi);
                }
                if ("3".equals(stTag)) {
                    stgrossprofitA1 = "";
                    stGrossprefitrateA1 = "";
                    showRate(stgrossprofitA1, stGrossprefitrateA1);
                }
                if ("4".equals(stTag)) {
                    stgrossprofitT1 = "";
                    stGrossprefitrateT1 = "";
                    showRate(stgrossprofitT1, stGrossprefitrateT1);
                }
                // Posted after the local reset so that subscribers learn which tab to clear.
                EventBus.getDefault().post(new CleanBean(stTag));
                break;
            case R.id.btn_computer:
                // Posts the selected tab's index, and results come back later as CallbackBean
                // events handled in onMessageEvent.
                EventBus.getDefault().post(new SendTagbean(stTag));
                break;
        }
    }

    /**
     * Cached results per tab; an empty string means the tab has no result, and showRate then shows
     * dashes.
     */
    private String stGrossprofitGo = "";
    private String stGrossprefitrateGo = "";
    private String stgrossprofitPl = "";
    private String stGrossprefitratePl = "";
    private String stgrossprofitDi = "";
    private String stGrossprefitrateDi = "";
    private String stgrossprofitA1 = "";
    private String stGrossprefitrateA1 = "";
    private String stgrossprofitT1 = "";
    private String stGrossprefitrateT1 = "";

    /**
     * Delivered on the main thread, so the footer views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(CallbackBean bean) {
        // The tags "Go", "Pl", "Di", "A1" and "T1" map to tabs 0 to 4; any other tag is ignored.
        String tag = bean.getTag();
        if ("Go".equals(tag)) {
            stGrossprofitGo = bean.getGrossprofit();
            stGrossprefitrateGo = bean.getGrossprofitrate();
            // The footer is updated for whichever tab reported, without checking it against stTag.
            showRate(stGrossprofitGo, stGrossprefitrateGo);
        }
        if ("Pl".equals(tag)) {
            stgrossprofitPl = bean.getGrossprofit();
            stGrossprefitratePl = bean.getGrossprofitrate();
            showRate(stgrossprofitPl, stGrossprefitratePl);
        }
        if ("Di".equals(tag)) {
            stgrossprofitDi = bean.getGrossprofit();
            stGrossprefitrateDi = bean.getGrossprofitrate();
            showRate(stgrossprofitDi, stGrossprefitrateDi);
        }
        if ("A1".equals(tag)) {
            stgrossprofitA1 = bean.getGrossprofit();
            stGrossprefitrateA1 = bean.getGrossprofitrate();
            showRate(stgrossprofitA1, stGrossprefitrateA1);
        }
        if ("T1".equals(tag)) {
            stgrossprofitT1 = bean.getGrossprofit();
            stGrossprefitrateT1 = bean.getGrossprofitrate();
            showRate(stgrossprofitT1, stGrossprefitrateT1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog of a request still running must not outlive the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Unregistering stops events from reaching the destroyed activity and releases the bus's
        // reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//反注册EventBus
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the activity only closes through the confirmation
        // dialog; the cancel button only closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("您確定要離開嗎？")
                    .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    exitProgrames();
                                }
                            }).setNegativeButton("取消", null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Brings up the home screen and then ends the whole process, so no further lifecycle callbacks
     * such as onDestroy run.
     */
    public void exitProgrames() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
