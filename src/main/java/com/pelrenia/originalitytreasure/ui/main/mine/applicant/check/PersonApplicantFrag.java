/*
 * Displays a person applicant's name and ID card number in locked fields, with the save button
 * hidden. A missing applicant produces only a toast.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.check;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Applicant;

/**
 * 检查个人申请人Fragment
 */
public class PersonApplicantFrag extends BaseFragment {

    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_person;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the applicant from the Bundle shared with the other fragments.
        Applicant applicant = (Applicant) getArguments().getSerializable("applicant");
        if(applicant == null){
            showShortToast(R.string.tip_load_applicant_fail);
        } else {
            //保存申请人信息按钮
            Button btnSave = (Button) view.findViewById(R.id.btn_applicant_person_save);
            // The save button is hidden because this view is read-only.
            btnSave.setVisibility(View.GONE);

            EditText etName = (EditText) view.findViewById(R.id.et_applicant_person_name);
            EditText etCardID = (EditText) view.findViewById(R.id.et_applicant_person_card_id);
            etName.setText(applicant.getApplicantName());
            etCardID.setText(applicant.getCardnum());
            // Disabling both fields and removing click and focus keeps the values display-only.
            etName.setEnabled(false);
            etCardID.setEnabled(false);
            etName.setClickable(false);
            etCardID.setClickable(false);
            etName.setFocusable(false);
            etCardID.setFocusable(false);
            etName.setFocusableInTouchMode(false);
            etCardID.setFocusableInTouchMode(false);
        }
    }
}
