/*
 * Shows a five-page swipeable guide the first time a given app version is launched, and otherwise
 * forwards straight to WelcomeAct. initData first starts a background re-login with the stored
 * credentials, then checks a preference keyed by the version name. findViews builds the page
 * fragments, hands them to the ViewPager through the inner adapter, and listens for page changes
 * to repaint the dot indicator. showContent sends a usage report at most once per successfully
 * reported version, and onDestroy releases the shared fragment list and views.
 */
package com.pelrenia.originalitytreasure.ui.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.UserStatistics;
import com.pelrenia.originalitytreasure.util.UserStatisticsUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 引导页Activity
 */
public class GuiderPageAct extends BaseActivity implements ViewPager.OnPageChangeListener {

    private LinearLayout indicatorLL;
    private ViewPager viewPager;
    private List<GuiderPageFrag> fragments;

    @Override
    protected int getContentViewResId() {
        // Android accepts requestWindowFeature only before the content view is set, so the title
        // bar is dropped ahead of returning the layout id.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.act_guider_page;
    }

    @Override
    protected void initData() {
    	//重新获取登录信息。
		syncUserInfo();
        // The key is the current version name with a default of true, so each new version counts
        // as a first launch until false is saved below.
        boolean isFirstIn = App.getPreferencesManager().commonGet(Constants.AppInfo.getVersionName(), true);
        if (!isFirstIn) {
            startActivity(WelcomeAct.newIntent(this));
            finish();
        } else {
            // On the first launch of this version the stored login is cleared and the flag saved,
            // so later launches skip the guide.
            Constants.logout();
            App.getPreferencesManager().commonSave(Constants.AppInfo.getVersionName(), false);
        }
    }

    @Override
    protected void findViews() {
        indicatorLL = (LinearLayout) findViewById(R.id.ll_guider_page_points);
        //初始化页面
        fragments = initPages();

        viewPager = (ViewPager) findViewById(R.id.vp_guider_pages);
        viewPager.setAdapter(new GuiderPageAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 初始化页面
     * <p/>
     * return List<GuiderPageFrag>
     */
    private List<GuiderPageFrag> initPages() {
        List<GuiderPageFrag> frags = new ArrayList<GuiderPageFrag>();
        // The count of five must match the five images in GuiderPageFrag, which indexes its array
        // with this value and treats 4 as the last page.
        for (int i = 0; i < 5; i++) {
            GuiderPageFrag fragment = new GuiderPageFrag();
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            frags.add(fragment);
        }
        return frags;
    }

    @Override
    protected void showContent() {
        // 统计用户信息
        statisticsUser();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 更新当前引导页指示器状态
     * int index position
     */
    private void updateIndicator(int index) {
        // All dots are reset first so only the selected one shows the current image; every
        // indicator child is cast to ImageView and the index must be below the child count.
        resetPoints();
        ((ImageView) indicatorLL.getChildAt(index)).setImageResource(R.mipmap.welcome_point_current);
    }

    /**
     * 重置引导页指示器背景状态
     */
    private void resetPoints() {
        for (int i = 0; i < indicatorLL.getChildCount(); i++) {
            ((ImageView) indicatorLL.getChildAt(i)).setImageResource(R.mipmap.welcome_point_not_current);
        }
    }

    private class GuiderPageAdapter extends FragmentPagerAdapter {

        public GuiderPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }

    /**
	 * 同步用户信息
	 * */
	private void syncUserInfo() {
		// Re-login is attempted only when the device is online and a user is already logged in.
		if (!HttpStateUtil.isConnect(getApplicationContext())
				|| !Constants.hashLogin()) {
			return;
		}
		// The mobile number is the login name, falling back to the email when it is null or empty.
		String name = Constants.getUserInfo().getMobile();
		if (TextUtils.isEmpty(name)) {
			name = Constants.getUserInfo().getEmail();
		}
		String pwd =Constants.getUserInfo().getPasswd();
		APIClient.login(name, pwd, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String responseString) {
				BaseResponse<LoginUser> response = null;
				try {
					Gson gson = new Gson();
					// A TypeToken is needed because a plain class literal cannot express the
					// generic BaseResponse<LoginUser> type.
					Type type = new TypeToken<BaseResponse<LoginUser>>() {
					}.getType();
					response = (BaseResponse<LoginUser>) NBSGsonInstrumentation.fromJson(gson, responseString, type);
					// 接口状态码和信息检查
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					// An exception from parsing or from the status check ends the callback after
					// logging, leaving the stored user unchanged.
					LogUtils.w(e);
					return;
				}
				if (response.isSuccess()) {
					// 登录成功
					loginSuccess(response.getData());
					// Only the flag value "1" shows the bonus toast, with the score formatted into
					// tip_login_score.
					if ("1".equals(response.getLoginScoreFlag())) {
						// 登陆成功奖励积分
						String format = getString(R.string.tip_login_score);
						String res = String.format(format,
								response.getLoginScore());
						GuiderPageAct.this
								.showToast(res);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String responseString) {
			}

		});
	}

    private void loginSuccess(LoginUser user) {
        Constants.saveUserInfo(user);
    }

	/**
	 * 用户统计
	 * */
    private void statisticsUser(){
		if (!HttpStateUtil.isConnect(getApplicationContext())){
			return;
		}
		String key = "statistics_version";
		// The last successfully reported version is kept under statistics_version; a report is
		// sent only when it differs from the current version name.
		String statisticsVersion = App.getPreferencesManager().commonGet(key, "");
		String versionName = Constants.AppInfo.getVersionName();
		if(!versionName.equals(statisticsVersion)){
			UserStatistics userStatistics = UserStatisticsUtil.getUserStatistics(App.getAppContext());
			APIClient.statisticsUser(userStatistics, new TextHttpResponseHandler() {
				@Override
				public void onFailure(Throwable throwable, String responseString) {
					LogUtils.d(responseString);
				}

				@Override
				public void onSuccess(int statusCode, String responseString) {
					StringResponse response = null;
					try{
						Gson gson = new Gson();
						response = NBSGsonInstrumentation.fromJson(gson, responseString, StringResponse.class);
						ResponseUtil.checkResponse(response);
					}catch (Exception e){
						LogUtils.w(e);
						return;
					}
					if(response.isSuccess()){
						// The version is recorded only after a successful response, so a failed or
						// unparsable reply leads to another report the next time this screen shows
						// content.
						App.getPreferencesManager().commonSave(key,versionName);
					}
				}
			});
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        indicatorLL.removeAllViews();
        indicatorLL = null;

        viewPager.clearOnPageChangeListeners();
        viewPager = null;

        fragments.clear();
        fragments = null;
    }
}
