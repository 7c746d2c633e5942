/*
 * Builds the "mine" tab: it shows the cached user's avatar, nickname and score from Constants, and
 * sends taps to the order, label, collection, applicant, address, invoice, appreciation, setting
 * and personal-info screens. The score is requested from APIClient when the view is created and
 * again on every resume. A successful reply is written back into the cached user and then shown.
 * Only one score request is tracked at a time, in mHttpHandler: a new request cancels the earlier
 * one, and onDestroy cancels any still pending. Results returning from the score and personal-info
 * screens redisplay values from the cached user.
 */
package com.pelrenia.originalitytreasure.ui.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.UserScore;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.MyApplicantsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.appreciation.MyAppreciationAct;
import com.pelrenia.originalitytreasure.ui.main.mine.collection.MyCollectionsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.MyInvoicesAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.OrdersAct;
import com.pelrenia.originalitytreasure.ui.main.mine.personal.PersonalInfoAct;
import com.pelrenia.originalitytreasure.ui.main.mine.score.MyScoresAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.CircleImageView;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.lang.reflect.Type;

/**
 * 我的界面
 */
public class MineFrag extends BaseFragment implements View.OnClickListener {

    /**
     * 更新积分请求
     */
    private static final int MINE_REQUEST_SCORE = 1;

    /**
     * 个人信息请求
     */
    private static final int REQUEST_CODE_PERSONAL = 2;

    /**
     * 头像
     */
    private CircleImageView avatarIV;

    /**
     * 昵称
     */
    private TextView nickNameTV;

    /**
     * 积分
     */
    private TextView scoreTV;

    /**
     * Handler of the score request in flight, or null. It is set in onPreExecute, cleared in
     * onFinish, and cancelled both before a newer request and in onDestroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentView() {
        return R.layout.frag_mine;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both init calls run before getScoreInfo, so scoreTV is already bound when a reply comes
        // back. getScoreSuccess still checks it for null.
        initHeader(view);
        initView(view);

        // onResume follows right after in the fragment lifecycle and calls getScoreInfo again, so
        // the first display starts two requests. The later one cancels the earlier one through
        // mHttpHandler.
        getScoreInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached user so changes saved elsewhere appear on return to this tab. The
        // score shown here is the cached value until the request below replies.
        refreshNickAndAvatar();

        getScoreInfo();
    }

    /**
     * 刷新昵称和头像信息
     */
    private void refreshNickAndAvatar() {
        // Does nothing when no user is cached. Each view is null-checked, so views that are not
        // yet bound are skipped.
        if (Constants.getUserInfo() != null) {
            LoginUser user = Constants.getUserInfo();

            if (nickNameTV != null) {
                nickNameTV.setText(user.getNickName());
            }

            if (scoreTV != null) {
                scoreTV.setText(user.getScore());
            }

            if (avatarIV != null) {
                // A null or empty head photo URL switches to the bundled default avatar, replacing
                // any earlier image. initView differs: it loads only a non-empty URL and otherwise
                // leaves the layout's image.
                if (TextUtils.isEmpty(user.getHeadphotoOri())) {
                    avatarIV.setImageResource(R.mipmap.mine_avatar);
                } else {
                    ImageLoader.getInstance().displayImage(user.getHeadphotoOri(), avatarIV, DisplayImageOptionsUtil.imageOptions);
                }
            }
        }
    }

    /**
     * 初始headview
     *
     * @param view
     */
    private void initHeader(View view) {
        HeaderView headerView = (HeaderView) view.findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.ONLY_TITLE);
        headerView.setTitle(R.string.header_title_mine);
    }

    /**
     * 初始View
     *
     * @param view
     */
    private void initView(View view) {
        avatarIV = (CircleImageView) view.findViewById(R.id.iv_mine_avatar);
        // Needs a cached user when the view is built, because getUserInfo() is dereferenced here
        // without a null check.
        if (!TextUtils.isEmpty(Constants.getUserInfo().getHeadphotoOri())) {
            ImageLoader.getInstance().displayImage(Constants.getUserInfo().getHeadphotoOri(), avatarIV, DisplayImageOptionsUtil.imageOptions);
        }
        nickNameTV = (TextView) view.findViewById(R.id.tv_mine_nickname);
        scoreTV = (TextView) view.findViewById(R.id.tv_mine_score);

        TextView scoreDetailTV = (TextView) view.findViewById(R.id.tv_mine_score_detail);
        scoreDetailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the cached score to the score screen. Its result comes back under
                // MINE_REQUEST_SCORE, and onActivityResult then re-shows the cached score.
                String score = Constants.getUserInfo().getScore();

                startActivityForResult(MyScoresAct.newIntent(getActivity(), score), MINE_REQUEST_SCORE);
            }
        });

        LinearLayout myInfoLL = (LinearLayout) view.findViewById(R.id.ll_mine_info);
        // The info row and the four order shortcuts below all share this fragment's onClick, which
        // tells them apart by view id.
        myInfoLL.setOnClickListener(this);

        TextView certificatesTV = (TextView) view.findViewById(R.id.tv_mine_certificates);
        TextView patentsTV = (TextView) view.findViewById(R.id.tv_mine_patents);
        TextView trademarksTV = (TextView) view.findViewById(R.id.tv_mine_trademarks);
        TextView copyrightsTV = (TextView) view.findViewById(R.id.tv_mine_copyrights);
        certificatesTV.setOnClickListener(this);
        patentsTV.setOnClickListener(this);
        trademarksTV.setOnClickListener(this);
        copyrightsTV.setOnClickListener(this);

        // 标签
        TitleValuePairView tagsPairTV = (TitleValuePairView) view.findViewById(R.id.mine_tags);
        tagsPairTV.setIconTitleClick(R.mipmap.mine_tags, R.string.mine_item_tags, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LabelListAct.newIntent(getActivity()));
            }
        });

        // 收藏
        TitleValuePairView collectionsPairTV = (TitleValuePairView) view.findViewById(R.id.mine_collections);
        collectionsPairTV.setIconTitleClick(R.mipmap.mine_collections, R.string.mine_item_collections, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyCollectionsAct.newIntent(getActivity()));
            }
        });
        collectionsPairTV.isBottom();

        // 申请人
        TitleValuePairView proposersPairTV = (TitleValuePairView) view.findViewById(R.id.mine_proposers);
        proposersPairTV.setIconTitleClick(R.mipmap.mine_proposers, R.string.mine_item_applicants, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyApplicantsAct.newIntent(getActivity(), "mine"));
            }
        });

        // 收件人
        TitleValuePairView addressPairTV = (TitleValuePairView) view.findViewById(R.id.mine_address);
        addressPairTV.setIconTitleClick(R.mipmap.mine_address, R.string.mine_item_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ReceiveAddressAct.newIntent(getActivity(), 2));
            }
        });

        // 发票
        TitleValuePairView invoicesPairTV = (TitleValuePairView) view.findViewById(R.id.mine_invoices);
        invoicesPairTV.setIconTitleClick(R.mipmap.mine_receipts, R.string.mine_item_receipts, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyInvoicesAct.newIntent(getActivity(), true));
            }
        });

        // 鉴赏
        TitleValuePairView appreciationPairTV = (TitleValuePairView) view.findViewById(R.id.mine_appreciation);
        appreciationPairTV.setIconTitleClick(R.mipmap.mine_appreciation, R.string.mine_item_appreciation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyAppreciationAct.newIntent(getActivity()));
            }
        });
        appreciationPairTV.isBottom();

        // 设置
        TitleValuePairView settingPairTV = (TitleValuePairView) view.findViewById(R.id.mine_setting);
        settingPairTV.setIconTitleClick(R.mipmap.mine_setting, R.string.mine_item_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingAct.newIntent(getActivity()));
            }
        });
        settingPairTV.isBottom();

        // 退出
        TextView logoutTV = (TextView) view.findViewById(R.id.mine_exit);
        logoutTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.mine_item_exit);
                String message = getString(R.string.mine_item_exit_tip);

                // Exit runs only from the dialog's confirm callback. The cast requires the hosting
                // activity to be MainAct.
                AlertDialogUtil.showTitleMsgDialog(getActivity(), title, message, new AlertDialogUtil.ConfirmListener() {
                    @Override
                    public void success() {
                        MainAct mainAct = (MainAct) getActivity();
                        mainAct.exit();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches the clicks registered with this in initView. Any other id falls to default
        // and does nothing.
        switch (view.getId()) {
            case R.id.ll_mine_info:
                // Started for a result, so onActivityResult can refresh the nickname and avatar
                // when the personal screen returns RESULT_OK.
                startActivityForResult(PersonalInfoAct.newIntent(getActivity()), REQUEST_CODE_PERSONAL);
                break;
            case R.id.tv_mine_certificates:
                // 证书
                startActivity(OrdersAct.getIntent(getActivity(), "1"));
                break;
            case R.id.tv_mine_patents:
                // 专利
                startActivity(OrdersAct.getIntent(getActivity(), "2"));
                break;
            case R.id.tv_mine_trademarks:
                // 商标
                startActivity(OrdersAct.getIntent(getActivity(), "3"));
                break;
            case R.id.tv_mine_copyrights:
                // 版权
                startActivity(OrdersAct.getIntent(getActivity(), "4"));
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户积分信息
     */
    private void getScoreInfo() {
        // Result flow: the reply body is parsed as BaseResponse<UserScore>, checked, and on
        // success passed to getScoreSuccess. Any failure is only logged.
        APIClient.getUserScore(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels the previous score request and records this one. At most one reply is
                // then pending, so an older reply cannot overwrite a newer one.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared after both success and failure, so onDestroy has nothing left to cancel
                // once the request ends.
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                // A failed request changes nothing on screen; the score keeps its cached value.
                LogUtils.d(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<UserScore> response;

                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type
                    // BaseResponse<UserScore>. Gson can then build a UserScore for the data field
                    // instead of a generic map.
                    Type type = new TypeToken<BaseResponse<UserScore>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    // Any exception from parsing or from ResponseUtil.checkResponse is logged and
                    // the reply is dropped, leaving the cached score and display unchanged.
                    LogUtils.w(e);

                    return;
                }

                // Only a response whose isSuccess() is true updates the score. Other replies are
                // ignored without a log.
                if (response.isSuccess()) {
                    UserScore score = response.getData();
                    getScoreSuccess(score);
                }
            }
        });
    }

    /**
     * 获取用户积分信息 成功
     *
     * @param userScore 用户积分
     */
    private void getScoreSuccess(UserScore userScore) {
        // When Constants.hashLogin() returns false, nothing is stored or shown. Otherwise the new
        // score is saved into the cached user before it is displayed. Later reads of getScore(),
        // from the score-detail click or onActivityResult, then see the fresh value.
        if (Constants.hashLogin()) {
            LoginUser loginUser = Constants.getUserInfo();
            loginUser.setScore(userScore.getScore());
            Constants.saveUserInfo(loginUser);

            if (scoreTV != null) {
                scoreTV.setText(userScore.getScore());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The score branch ignores resultCode, so even a cancelled score screen re-shows the
        // cached score. The personal-info branch needs RESULT_OK and refreshes the nickname,
        // avatar and score from the cached user.
        if (MINE_REQUEST_SCORE == requestCode) {
            scoreTV.setText(Constants.getUserInfo().getScore());
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_PERSONAL == requestCode) {
            refreshNickAndAvatar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a reply still pending, so its callbacks do not update views after the fragment
        // is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
