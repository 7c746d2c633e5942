/*
 * Displays an individual-business applicant read-only. It fills a locked name field and two
 * images, the business licence and the front of the operator's ID card. Before this, any literal
 * "(null)" URL is cleared so that it counts as empty. Each image falls back to an empty label when
 * its URL is null or empty. A missing applicant produces only a toast.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.check;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Applicant;

/**
 * 个体工商户申请人Fragment
 */
public class IndividualBusinessApplicantFrag extends BaseFragment {

    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_individual_business;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the applicant from the Bundle shared with the other fragments.
        Applicant applicant = (Applicant) getArguments().getSerializable("applicant");
        if(applicant == null){
            showShortToast(R.string.tip_load_applicant_fail);
        } else {
            //过滤数据bug
            applicant = clearDataError(applicant);

            //保存申请人信息按钮
            Button btnSave = (Button) view.findViewById(R.id.btn_applicant_individual_business_save);
            // The save button is hidden because nothing can be edited here.
            btnSave.setVisibility(View.GONE);

            //申请人名称
            EditText etName = (EditText) view.findViewById(R.id.et_applicant_individual_business_name);
            etName.setText(applicant.getApplicantName());
            // These four calls lock the name field for display only.
            etName.setEnabled(false);
            etName.setClickable(false);
            etName.setFocusable(false);
            etName.setFocusableInTouchMode(false);

            //营业执照
            TextView tvLicenseDes = (TextView) view.findViewById(R.id.tv_applicant_individual_business_license_des);
            // The licence description, the tip and the status icon are hidden since no upload
            // happens here.
            tvLicenseDes.setVisibility(View.GONE);
            TextView tvLicenseTip = (TextView) view.findViewById(R.id.tv_applicant_individual_business_license_tip);
            tvLicenseTip.setVisibility(View.GONE);
            ImageView ivLicenseState = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_license_state);
            ivLicenseState.setVisibility(View.GONE);
            // A null or empty licence URL shows the empty label. Otherwise ImageLoader loads the
            // image.
            if(TextUtils.isEmpty(applicant.getLiceurl())){
                View tvEmpty = view.findViewById(R.id.tv_applicant_individual_business_license_empty);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                ImageView ivLicense = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_license);
                ivLicense.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(applicant.getLiceurl(), ivLicense);
            }

            //经营者身份证正面照
            TextView tvCardTip = (TextView) view.findViewById(R.id.tv_applicant_individual_business_card_tip);
            // The ID-card section follows the same pattern: hints and status hidden, then either
            // the image or the empty label.
            tvCardTip.setVisibility(View.GONE);
            TextView tvCardDes = (TextView) view.findViewById(R.id.tv_applicant_individual_business_card_des);
            tvCardDes.setVisibility(View.GONE);
            ImageView ivCardState = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_card_state);
            ivCardState.setVisibility(View.GONE);
            // An empty front-card URL, including one cleared from "(null)", shows the empty label.
            if(TextUtils.isEmpty(applicant.getFrontcardurl())){
                View tvEmpty = view.findViewById(R.id.tv_applicant_individual_business_card_empty);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                ImageView ivCard = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_card);
                ivCard.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(applicant.getFrontcardurl(), ivCard);
            }
        }
    }

    /**
     * 过滤数据bug
     */
    private Applicant clearDataError(Applicant applicant){
        // Each literal "(null)" URL becomes an empty string so the isEmpty checks above treat it
        // as missing.
        if("(null)".equals(applicant.getLiceurl())){
            applicant.setLiceurl("");
        }
        if("(null)".equals(applicant.getFrontcardurl())){
            applicant.setFrontcardurl("");
        }
        // Returns the same object it changed, not a copy.
        return applicant;
    }
}
