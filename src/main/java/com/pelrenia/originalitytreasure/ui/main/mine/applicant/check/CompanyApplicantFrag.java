/*
 * Displays an enterprise applicant read-only. The business type decides two things: whether the
 * licence number row appears and whether the business-licence image block appears. initData sets
 * these flags from the shared arguments, and initView then fills and locks the fields. A literal
 * "(null)" licence URL is cleared first so that it counts as empty.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.check;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Applicant;

/**
 * 企业申请人Fragment
 */
public class CompanyApplicantFrag extends BaseFragment {

    /**是否需要营业执照*/
    private boolean isNeedLicense;
    /**是否需要添加营业执照编号*/
    private boolean isNeedLicenseNum;
    /**申请人实体*/
    private Applicant mApplicant;

    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_company;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first because initView reads the flags and mApplicant it sets.
        initData();
        initView(view);
    }

    private void initData() {
        String businessType = getArguments().getString("business_type");
        mApplicant = (Applicant) getArguments().getSerializable("applicant");
        //默认值
        if(ApplicantAct.APPLICANT_TRADEMARK.equals(businessType)){
            isNeedLicense = true;
        }
        if(ApplicantAct.APPLICANT_TESTIFY.equals(businessType) || "mine".equals(businessType)){
            isNeedLicenseNum = true;
        }
        if("mine".equals(businessType)){
            isNeedLicense = true;
        }
    }

    private void initView(View rootView){
        Button btnSave = (Button) rootView.findViewById(R.id.btn_applicant_enterprise_save);
        // The save button is hidden because this screen only displays data.
        btnSave.setVisibility(View.GONE);

        // Without an applicant a toast is shown and no field is filled.
        if(mApplicant == null){
            showShortToast(R.string.tip_load_applicant_fail);
        } else {
            //过滤数据bug
            clearDataError();

            //企业名称
            EditText etName = (EditText) rootView.findViewById(R.id.et_applicant_enterprise_name);
            etName.setText(mApplicant.getApplicantName());
            // Disabling and removing click and focus turn the EditText into a display-only field.
            etName.setEnabled(false);
            etName.setClickable(false);
            etName.setFocusable(false);
            etName.setFocusableInTouchMode(false);

            //执照编号
            if(isNeedLicenseNum){
                // The licence number row starts hidden and is made visible only when the flag is
                // set.
                View viewLL = rootView.findViewById(R.id.ll_applicant_enterprise_license_num);
                viewLL.setVisibility(View.VISIBLE);
                EditText etNum = (EditText) rootView.findViewById(R.id.et_applicant_enterprise_license_num);
                etNum.setText(mApplicant.getCardnum());
                etNum.setEnabled(false);
                etNum.setClickable(false);
                etNum.setFocusable(false);
                etNum.setFocusableInTouchMode(false);
            }

            //营业执照
            LinearLayout viewLL = (LinearLayout) rootView.findViewById(R.id.ll_applicant_enterprise_business_license);
            // With no licence needed, the whole licence block is hidden.
            if(! isNeedLicense){
                viewLL.setVisibility(View.GONE);
            } else {
                // The upload hints and the status icon are hidden since nothing can be uploaded
                // here.
                View textDesc = rootView.findViewById(R.id.tv_applicant_enterprise_license_des);
                textDesc.setVisibility(View.GONE);
                View textTip = rootView.findViewById(R.id.tv_applicant_enterprise_license_tip);
                textTip.setVisibility(View.GONE);
                ImageView ivState = (ImageView) rootView.findViewById(R.id.iv_applicant_enterprise_license_state);
                ivState.setVisibility(View.GONE);
                // A null or empty URL shows the empty label. Otherwise ImageLoader loads the URL
                // into the image view.
                if(TextUtils.isEmpty(mApplicant.getLiceurl())){
                    View textEmpty = rootView.findViewById(R.id.tv_applicant_enterprise_license_empty);
                    textEmpty.setVisibility(View.VISIBLE);
                } else {
                    ImageView ivLicense = (ImageView) rootView.findViewById(R.id.iv_applicant_enterprise_license);
                    ivLicense.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(mApplicant.getLiceurl(), ivLicense);
                }
            }
        }
    }

    /**
     * 过滤数据bug
     */
    private void clearDataError(){
        // The literal text "(null)" is swapped for an empty string so the isEmpty check treats it
        // as missing. This changes the applicant object held in the arguments.
        if("(null)".equals(mApplicant.getLiceurl())){
            mApplicant.setLiceurl("");
        }
    }
}
