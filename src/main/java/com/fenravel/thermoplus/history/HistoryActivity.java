/*
 * Shows one session's logged readings as swipeable pages, one HistoryFragment for temperature and
 * a second for humidity when the device type has the humidity bit. onCreate reads the session ID
 * and the story flag from the Intent, loads the session and its records through MyApplication, and
 * hands off to HistoryEmptyActivity when a non-story list is empty. The title tabs and the pager
 * stay in step both ways. A two-page guide popup appears on the first visit only.
 */
package com.fenravel.thermoplus.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.MyApplication;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.current.MyViewPager;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {
    @BindView(R.id.tvPresetName)
    TextView tvPresetName;
    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.tvTemperature)
    TextView tvTemperature;
    @BindView(R.id.tvHumidity)
    TextView tvHumidity;
    @BindView(R.id.vp)
    MyViewPager vp;
    @BindView(R.id.vTitle)
    LinearLayout vTitle;
    @BindView(R.id.root)
    LinearLayout root;
    /**
     * Type codes handed to HistoryFragment.getInstance: temperature is always page 0 and humidity,
     * when it is added, page 1.
     */
    public static final int DATA_TYPE_TEMPERATURE = 1;
    public static final int DATA_TYPE_HUMIDITY = 2;

    /**
     * Pager pages in order. The list is filled once in onCreate before the adapter is attached,
     * because the adapter reads it directly for getItem and getCount.
     */
    private List<Fragment> fragmentList =new ArrayList<>();

    private long sessionID;
    /**
     * Looked up from sessionID and dereferenced right away, so the ID must name a session that
     * MyApplication knows.
     */
    private Session session;
    private List<History> histories;//历史数据列表
    /**
     * Null until showGuide runs; closeGuide checks for that, so onDestroy can call it on visits
     * that never showed the guide.
     */
    private PopupWindow guidePopupWindow;

    private boolean isFromStory;//是否从序列进入，决定了找data的方法不同

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Log.i(TAG, "onCreate: ");

        // Binding has to follow setContentView so the views exist, and has to precede the ivRight
        // icon change and every other view access below.
        ButterKnife.bind(this);
        ivRight.setImageResource(R.drawable.ic_history_form);
        //数据准备
        myApplication = MyApplication.getInstance();
        sessionID = getIntent().getLongExtra(Const.EXTRA_NAME_SESSION_ID, 0);
        isFromStory = getIntent().getBooleanExtra(Const.EXTRA_NAME_IS_FROM_STORY, false);

        session = myApplication.getSessionBySessionID(sessionID);
        Log.d(TAG, "onCreate: Session startTime "+ DateFormat.format("yyyy-MM-dd HH:mm",session.getStartTime()));
        // The story path always loads by session ID. The other path prefers the list MyApplication
        // already holds and asks by session ID only when that list is null.
        if (isFromStory){
            histories = myApplication.getHistoryBySessionID(sessionID);
            Log.e(TAG, "onCreate: FromStory history size " + histories.size());
            // These log lines read the first and last record: a story's session has at least two,
            // and the other branch leaves when its list is empty.
            Log.e(TAG, "onCreate: FromStory history startTime " + DateFormat.format("yyyy-MM-dd HH:mm",histories.get(0).getTime()));
            Log.e(TAG, "onCreate: FromStory history endTime " + DateFormat.format("yyyy-MM-dd HH:mm",histories.get(histories.size() - 1).getTime()));
        }else {
            histories = myApplication.getHistoryList();
            // Only null triggers the lookup: an empty held list is kept as it is and leads to the
            // empty page below.
            if (histories == null)
                histories = myApplication.getHistoryBySessionID(sessionID);
            Log.e(TAG, "onCreate: Not FromStory history size " + histories.size());
            // Nothing logged yet: the empty history page instead of the charts.
            if (histories.isEmpty()) {
                startActivity(new Intent(this, HistoryEmptyActivity.class));
                // finish plus the return stop onCreate here, so the pager is never built and the
                // first-visit guide flag stays unset on this path.
                finish();
                return;
            }
            Log.e(TAG, "onCreate: Not FromStory history startTime " + DateFormat.format("yyyy-MM-dd HH:mm",histories.get(0).getTime()));
            Log.e(TAG, "onCreate: Not FromStory history endTime " + DateFormat.format("yyyy-MM-dd HH:mm",histories.get(histories.size() - 1).getTime()));
        }
        Log.i(TAG, "onCreate size: "+ histories.size() );
        if (session.getDeviceName().equals("")){
            tvPresetName.setVisibility(View.GONE);
        }else {
            tvPresetName.setText(session.getDeviceName());
        }


        fragmentList.add(HistoryFragment.getInstance(DATA_TYPE_TEMPERATURE));
        // getDeviceType is a bit mask and only the humidity bit is tested, so a type that has
        // other bits set as well still gets the humidity page. Without that bit there is one page
        // and the tab row is hidden.
        if ((session.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY){
            fragmentList.add(HistoryFragment.getInstance(DATA_TYPE_HUMIDITY));
        }else {
            vTitle.setVisibility(View.GONE);
        }

        // FragmentPagerAdapter calls getItem only for a page it has not created yet and returns
        // the instance built above; getCount fixes the pager at one or two pages.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs both for swipes and for setCurrentItem from the tab clicks, so either route
                // restyles the tabs the same way; only positions 0 and 1 exist.
                switch (position){
                    case 0:
                        tvTemperature.setTextColor(getResources().getColor(R.color.selectedTextColor));
                        tvTemperature.setBackground(getResources().getDrawable(R.drawable.selected_background));
                        tvHumidity.setTextColor(getResources().getColor(R.color.unselectedTextColor));
                        tvHumidity.setBackground(getResources().getDrawable(R.drawable.unselected_background));
                        break;
                    case 1:
                        tvTemperature.setTextColor(getResources().getColor(R.color.unselectedTextColor));
                        tvTemperature.setBackground(getResources().getDrawable(R.drawable.unselected_background));
                        tvHumidity.setTextColor(getResources().getColor(R.color.selectedTextColor));
                        tvHumidity.setBackground(getResources().getDrawable(R.drawable.selected_background));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The flag defaults to true, so a first visit shows the guide. Writing false right after
        // keeps it from showing again, and commit writes it synchronously.
        if (mSharedPreferences.getBoolean(Const.IS_FIRST_SHOW_HISTORY, true)) {
            showGuide();
            mEditor.putBoolean(Const.IS_FIRST_SHOW_HISTORY, false).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a focusable popup holding its own pager of two pages, scale guide then move guide. An
     * indicator row beside it needs at least two children, and child i is enabled only while page
     * i is shown.
     */
    private void showGuide() {
        View view = LayoutInflater.from(this).inflate(R.layout.popview_guide, null, false);
        MyViewPager viewPager = view.findViewById(R.id.vpGuide);
        final LinearLayout indicator = view.findViewById(R.id.indicator);
        // Page 0 is current before any swipe, so the indicator starts with child 0 on and child 1
        // off.
        indicator.getChildAt(0).setEnabled(true);
        indicator.getChildAt(1).setEnabled(false);

        final List<View> viewList = new ArrayList<>();
        View scaleGuide = LayoutInflater.from(this).inflate(R.layout.guide_scale, null);
        View moveGuide = LayoutInflater.from(this).inflate(R.layout.guide_move, null);

        viewList.add(scaleGuide);
        viewList.add(moveGuide);
        // The page views themselves are the adapter's keys: instantiateItem adds the view and
        // returns it, isViewFromObject compares by identity, and destroyItem removes the view
        // again.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return viewList.indexOf(object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    if (i == position) {
                        indicator.getChildAt(i).setEnabled(true);
                    } else {
                        indicator.getChildAt(i).setEnabled(false);
                    }
                }
                super.onPageSelected(position);
            }
        });


        guidePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The width given at construction is replaced by 80% of the display width, for example 864
        // px on a display 1080 px wide.
        guidePopupWindow.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        guidePopupWindow.setContentView(view);

        // Showing is posted to the root view so that it runs after onCreate returns. The half
        // alpha set in the Runnable is reset to 1 by the dismiss listener.
        findViewById(R.id.root).post(new Runnable() {
            @Override
            public void run() {
                setAlpha(0.5f);
                guidePopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
            }
        });
        // These lines run before the posted Runnable, so the animation and the dismiss listener
        // are already in place when the popup first shows.
        guidePopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        guidePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
    }

    /**
     * The View parameter is never read, which lets onDestroy pass null.
     */
    public void closeGuide(View view) {
        if (guidePopupWindow != null)
            guidePopupWindow.dismiss();
    }

    @OnClick({R.id.ivLeft, R.id.ivRight, R.id.tvTemperature, R.id.tvHumidity})
    public void onViewClicked(View view) {
        // ivLeft closes the screen, ivRight opens HistoryFormActivity with no extras, and the two
        // tabs switch the pager to page 0 or 1.
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivRight:
                startActivity(new Intent(this,HistoryFormActivity.class));
                break;
            case R.id.tvTemperature:
                vp.setCurrentItem(0);
                break;
            case R.id.tvHumidity:
                vp.setCurrentItem(1);
                break;
        }
    }

    public List<History> getHistories() {
        return histories;
    }


    public Session getSession() {
        return session;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeGuide(null);
        Log.i(TAG, "onDestroy: ");
    }
}
