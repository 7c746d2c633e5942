/*
 * Hosts the main screen: a fragment in content_frame plus a left sliding menu built in init. The
 * menu's rows open feature screens, or the login screen, depending on Constants.hashLogin. The
 * menu header shows the avatar and name through initInfo, which runs again when MyInfoAct returns
 * RESULT_OK. The activity is registered with EventBus from onCreate to onDestroy and posts a
 * LOGOUT event when the user logs out. It records whether it is in the foreground in a static flag
 * and exits only on a second back press within two seconds.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.slidingmenu.lib.SlidingMenu;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ui.setting.ContactCustomerServiceAct;
import com.pelrenia.originalitytreasure.PatentListAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.copyright.CopyrightsListAct;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.event.EventType;
import com.pelrenia.originalitytreasure.ui.service.SpaceInfoAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyListAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.ui.user.MyInfoAct;
import com.pelrenia.originalitytreasure.widget.TitlePopup;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 * 
 */
public class MainMenuAct2 extends BaseActivity {

	private static final int REQEUST_CODE_LOGIN = 700;
	private MainFrag mMainFragment;

	/**
	 * Public and static; set true in onResume and false in onPause.
	 */
	public static boolean isForeground = false;//是否在前台

	/**
	 * Request code for MyInfoAct. A RESULT_OK reply refreshes the menu header.
	 */
	private final int REQEUST_CODE_MY_INFO = 1;
	private TextView mUserName;
	private ImageView mAvatar;

	@ViewInject(R.id.drawer_layout)
	DrawerLayout mDrawerToggle;

	public MainMenuAct2() {
	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, starting this screen while it is already in the task clears
	 * the activities above it.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, MainMenuAct2.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_main_menu_2;
	}
	// 侧滑菜单
	private SlidingMenu s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

		// On a fresh start the main fragment is created and put in content_frame. After a restore
		// the framework has already re-added it, so it is looked up by container id rather than
		// added a second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mMainFragment = (MainFrag) Fragment.instantiate(this,
					MainFrag.class.getName());
			t.replace(R.id.content_frame, mMainFragment);
			t.commit();
		} else {
			mMainFragment = (MainFrag) getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
		}

		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TitlePopup titlePopup;

	@OnClick({ R.id.iv_action_menu, R.id.iv_action_1 })
	public void action(View v) {
		switch (v.getId()) {
		case R.id.iv_action_menu:
			s.showMenu();
			break;
		case R.id.iv_action_1:
			if (Constants.hashLogin()) {
				titlePopup = new TitlePopup(this);
				titlePopup.show(v);
			} else {
				startActivityForResult(LoginAct.newIntent(this), REQEUST_CODE_LOGIN);
			}
			break;
		}
	}

	/**
	 * Called on the main thread by EventBus. It returns early while mMainFragment is null.
	 */
	public void onEventMainThread(EventAction action) {
		if (mMainFragment == null) {
			return;
		}
		switch (action.getType()) {}
	}

	public void close() {
		mDrawerToggle.closeDrawer(Gravity.START);
	}

	/**
	 * Static flag written by both the UI thread and the Timer thread. It is true for two seconds
	 * after the first back press.
	 */
	private static boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and false is returned for every key without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();// 调用双击退出函数
		}
		return false;
	}

	// 再按一次退出程序
	private void exitBy2Click() {
		Timer tExit;
		// The first press sets the flag, shows a toast and schedules a Timer task that clears the
		// flag 2000 ms later. A press while the flag is set finishes the activity and ends the
		// process. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only
		// show the toast twice.
		if (isExit == false) {
			isExit = true;
			showToast("再按一次退出程序");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); // 2s内再按一次后退
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for REQEUST_CODE_MY_INFO refreshes the header; any other result leaves
		// it unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQEUST_CODE_MY_INFO:
				initInfo();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		isForeground = true;
		super.onResume();
	}

	public void init() {
		s = new SlidingMenu(this, SlidingMenu.SLIDING_WINDOW);
		s.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Leaves one fifth of the screen width of content visible when the menu is open. For
		// example, a 1080-pixel-wide display gives an offset of 216 pixels.
		s.setBehindOffset(width / 5);
		s.setMode(SlidingMenu.LEFT);
		s.setShadowWidthRes(R.dimen.yinying_with);
		s.setShadowDrawable(R.drawable.yinying);
		s.setFadeDegree(0.35f);
		s.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 可以滑动的范围
		s.setBehindScrollScale(0);
		View v = getLayoutInflater().inflate(R.layout.frag_main_menu_left, null);
		mAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
		mUserName = (TextView) v.findViewById(R.id.left_rl_my_username);
		// mAvatar and mUserName are assigned just above, so this first call fills the header.
		// Before that point both are null.
		initInfo();
		v.findViewById(R.id.left_rl_my).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users open MyInfoAct for a result so that their edits refresh the
				// header. Everyone else goes to the login screen with no result.
				if (Constants.hashLogin())
					startActivityForResult(MyInfoAct.newIntent(MainMenuAct2.this), REQEUST_CODE_MY_INFO);
				else
					startActivity(LoginAct.newIntent(MainMenuAct2.this));
			}
		});

		// 空间信息
		v.findViewById(R.id.left_rl_space).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.hashLogin())
					startActivity(SpaceInfoAct.newIntent(MainMenuAct2.this));
				else
					startActivity(LoginAct.newIntent(MainMenuAct2.this));
			}
		});
		// 商标
		v.findViewById(R.id.left_rl_trademark).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.hashLogin())
					startActivity(TrademarkListAct.newIntent(MainMenuAct2.this));
				else
					startActivity(LoginAct.newIntent(MainMenuAct2.this));
			}
		});
		// 专利
		v.findViewById(R.id.left_rl_patent).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.hashLogin())
					startActivity(PatentListAct.newIntent(MainMenuAct2.this));
				else
					startActivity(LoginAct.newIntent(MainMenuAct2.this));
			}
		});
		// 设置
		v.findViewById(R.id.left_rl_setting).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(SettingAct.newIntent(MainMenuAct2.this));
			}
		});
		//公证
		v.findViewById(R.id.left_rl_testify).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ToTestifyListAct.newIntent(MainMenuAct2.this));
			}
		});
		//版权
		v.findViewById(R.id.left_rl_copyright).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(CopyrightsListAct.newIntent(MainMenuAct2.this));
			}
		});
		//联系客服
		v.findViewById(R.id.ly_contact_customer_service).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ContactCustomerServiceAct.newIntent(MainMenuAct2.this));
			}
		});
		//退出
		v.findViewById(R.id.left_rl_login_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtil.showAlert4(MainMenuAct2.this, "提示","确定退出登录？", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Order: clear the login state, tell subscribers, open the login screen,
						// then close this screen.
						Constants.logout();
						EventBus.getDefault().post(new EventAction(EventType.LOGOUT));
						startActivity(LoginAct.newIntent(MainMenuAct2.this));
						finish();
					}
				});
			}
		});
		s.setMenu(v);
	}

	public void initInfo() {
		// Does nothing until init has created the header views.
		if (mAvatar != null) {
			if (Constants.hashLogin()) {
				String photo = Constants.getUserInfo().getHeadPhoto();
				// Drops the query string before loading, so "a.jpg?v=2" becomes "a.jpg". A null or
				// empty path falls back to the default avatar.
				if (photo != null && photo.contains("?")) {
					photo = photo.substring(0, photo.indexOf("?"));
				}
				if (!TextUtils.isEmpty(photo)) {
					ImageLoader.getInstance().displayImage(photo, mAvatar);
				} else {
					mAvatar.setImageResource(R.drawable.ic_def_avatar);
				}
				String userName;
				// Company accounts show the real name and others the nickname; an empty name falls
				// back to a fixed label. When the user is logged out, only the name text changes
				// and the avatar stays as it was.
				if (Constants.isCompany()) {
					userName = Constants.getUserInfo().getRealName();
				} else {
					userName = Constants.getUserInfo().getNickName();
				}
				if (TextUtils.isEmpty(userName)) {
					userName = "账户信息";
				}
				mUserName.setText(userName);
			} else {
				mUserName.setText("登录/注册");
			}
		}
	}
}
