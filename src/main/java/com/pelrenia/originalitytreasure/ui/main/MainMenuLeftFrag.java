package com.pelrenia.originalitytreasure.ui.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.BaseFragment;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ui.setting.ContactCustomerServiceAct;
import com.pelrenia.originalitytreasure.PatentListAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.copyright.CopyrightsListAct;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.event.EventType;
import com.pelrenia.originalitytreasure.ui.service.SpaceInfoAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyListAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.ui.user.MyInfoAct;

import de.greenrobot.event.EventBus;

public class MainMenuLeftFrag extends BaseFragment {

    /**
     * Name label that updateUser fills: a name or fallback when signed in, the login/register
     * prompt otherwise.
     */
    @ViewInject(R.id.left_rl_my_username)
    TextView mUserName;
    @ViewInject(R.id.iv_avatar)
    ImageView mAvatar;


    @Override
    protected int getContentView() {
        return R.layout.frag_main_menu_left;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception from register, such as EventBus refusing a second registration of the same
        // subscriber, is only logged so the screen still opens.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counterpart of the registration above; a failure here is logged rather than breaking
        // view teardown.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers posts of type EventAction to a method with this name on the main thread,
     * so it can touch views directly.
     */
    public void onEventMainThread(final EventAction event) {
        switch (event.getType()) {
            case LOGIN:
                break;
            case LOGOUT:
                break;
            case UPDATE_USER:
                break;
        }
    }

    /**
     * One handler serves all nine menu rows, and the clicked view's id picks the branch.
     */
    @OnClick({R.id.left_rl_my, R.id.left_rl_patent, R.id.left_rl_testify, R.id.left_rl_trademark,R.id.left_rl_copyright, R.id.left_rl_space, R.id.left_rl_setting, R.id.ly_contact_customer_service, R.id.left_rl_login_out})
    public void action(View view) {
        switch (view.getId()) {
            case R.id.left_rl_my:
                // Signed-in users get their profile; anyone else is routed to LoginAct instead,
                // and the login-gated rows below work the same way.
                if (Constants.hashLogin()) {
                    startActivity(MyInfoAct.newIntent(getActivity()));
                } else {
                    startActivity(LoginAct.newIntent(getActivity()));
                }
                break;
            case R.id.left_rl_patent:
                if (Constants.hashLogin()) {
                    startActivity(PatentListAct.newIntent(getActivity()));
                } else {
                    startActivity(LoginAct.newIntent(getActivity()));
                }
                break;
            case R.id.left_rl_testify:
                // The testify list opens without a login check, as do settings and customer
                // service below.
                startActivity(ToTestifyListAct.newIntent(getActivity()));
                break;
            case R.id.left_rl_trademark:
                if (Constants.hashLogin()) {
                    startActivity(TrademarkListAct.newIntent(getActivity()));
                } else {
                    startActivity(LoginAct.newIntent(getActivity()));
                }
                break;
            case R.id.left_rl_copyright:
                if (Constants.hashLogin()) {
                    startActivity(CopyrightsListAct.newIntent(getActivity()));
                } else {
                    startActivity(LoginAct.newIntent(getActivity()));
                }
                break;
            case R.id.left_rl_space:
                if (Constants.hashLogin()) {
                    startActivity(SpaceInfoAct.newIntent(getActivity()));
                } else {
                    startActivity(LoginAct.newIntent(getActivity()));
                }
                break;
            case R.id.left_rl_setting:
                startActivity(SettingAct.newIntent(getActivity()));
                break;
            case R.id.ly_contact_customer_service:
                startActivity(ContactCustomerServiceAct.newIntent(getActivity()));
                break;
            case R.id.left_rl_login_out:
                // Nothing happens until the user confirms in the dialog, which asks whether to log
                // out and offers an "exit" button.
                AlertDialogUtil.showAlert(getActivity(), "是否退出登录", "退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is cleared before LOGOUT is posted, so subscribers that
                        // react to it run after logout(); the login screen is then opened and this
                        // screen closed.
                        Constants.logout();
                        EventBus.getDefault().post(new EventAction(EventType.LOGOUT));
                        startActivity(LoginAct.newIntent(getActivity()));
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The mAvatar null check keeps this from touching views before they are injected.
     */
    private void updateUser() {
        if (mAvatar != null) {
            if (Constants.hashLogin()) {
                String photo = Constants.getUserInfo().getHeadPhoto();
                if (!TextUtils.isEmpty(photo)) {
                    // Emptying the memory cache means a bitmap cached earlier in memory is not
                    // reused for this URL.
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage(photo, mAvatar);
                } else {
                    mAvatar.setImageResource(R.drawable.ic_def_avatar);
                }

                String name;
                // Company accounts show their real name and others their nickname; if that is
                // empty, a generic "company info" or "personal info" label is shown.
                if (Constants.isCompany()) {
                    name = Constants.getUserInfo().getRealName();
                } else {
                    name = Constants.getUserInfo().getNickName();
                }
                if (TextUtils.isEmpty(name)) {
                    if (Constants.isCompany()) {
                        name = "公司信息";
                    } else {
                        name = "个人信息";
                    }
                }
                mUserName.setText(name);
            } else {
                // Signed out: the label reads "login/register".
                mUserName.setText("登录/注册");
            }
        }
    }


}
