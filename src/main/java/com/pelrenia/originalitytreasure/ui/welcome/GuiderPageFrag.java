/*
 * Displays one guide page whose image is picked by the index argument set in GuiderPageAct; the
 * last page also shows a play button that opens WelcomeAct.
 */
package com.pelrenia.originalitytreasure.ui.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseFragment;

/**
 * 引导页页面Fragment
 */
public class GuiderPageFrag extends BaseFragment {

    private int index;
    private int[] pages = {R.mipmap.guider_page1, R.mipmap.guider_page2,
            R.mipmap.guider_page3, R.mipmap.guider_page4, R.mipmap.guider_page5};

    @Override
    protected int getContentView() {
        return R.layout.frag_guider_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index comes from the arguments bundle and must be 0 to 4 to fit the pages array.
        index = getArguments().getInt("index");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView pageImage = (ImageView) view.findViewById(R.id.iv_guider_page);
        pageImage.setImageResource(pages[index]);

        TextView playTV = (TextView) view.findViewById(R.id.tv_guider_page_play);
        // Only index 4, the last of the five pages, makes the play button visible; other pages
        // keep the visibility given by the layout.
        if (index == 4) {
            playTV.setVisibility(View.VISIBLE);
        }

        playTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                startActivity(WelcomeAct.newIntent(getActivity()));
                finish();
            }
        });
    }
}
