/*
 * Shows a grid of originality types fetched from the server and lets the user pick one, returning
 * it to the caller as the "oriType" extra with RESULT_OK. findViews creates an empty list that the
 * grid adapter shares, starts the request and wires the views. The response handler drops the
 * first returned type, appends the rest to the adapter and reveals the action layout. The
 * selection is tracked both in mSelectedIndex and in the adapter's selectedIndex, so visible and
 * recycled cells show the same highlight. Each new request cancels the previous one, and
 * destroying the activity cancels any request still running.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginalityType;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SeclectPublishOriTypeAct extends BaseActivity {

    /**
     * Starts as the same list the adapter holds. After a successful load it is reassigned to the
     * response list, whose items were also copied into the adapter's list, so confirm can index it
     * by grid position.
     */
    private List<OriginalityType> mData;

    private TextView mCancelView;
    private TextView mConfirmView;
    private DefaultView mDefaultView;
    private GridView mGridView;

    private GirdViewAdapter mAdapter;

    /**
     * Grid position of the chosen type, or -1 while nothing is chosen; confirm does nothing until
     * it is 0 or more.
     */
    private int mSelectedIndex = -1;
    private OriginalityType oriType;
    private LinearLayout mLayout;
    /**
     * Handler of the request in flight, or null when none; used to cancel it before a new request
     * starts and on destroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, SeclectPublishOriTypeAct.class);
        return i;
    }

    @Override
    protected int getContentViewResId() {
        // Window features must be requested before a content view is set; the title bar is dropped
        // here, next to supplying the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.widage_dialog_select_ori_type;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        mData = new ArrayList<>();

        mCancelView = (TextView) findViewById(R.id.tv_cancel_dialog);
        mConfirmView = (TextView) findViewById(R.id.tv_confirm_dialog);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mGridView = (GridView) findViewById(R.id.gv_dialog);
        mLayout = (LinearLayout) findViewById(R.id.ly_perform);

        // The adapter keeps a reference to this same list object, so addData later fills it in
        // place.
        mAdapter = new GirdViewAdapter(this, mData);

        // The request is asynchronous, so its callbacks run after setView below has put the
        // default view into the loading state.
        loadType();

        setView();
    }

    private void setView() {

        mDefaultView.setStatus(DefaultView.Status.loading);

        // Tapping the placeholder retries the load, but not while a load is already marked in
        // progress, which avoids stacking requests.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                if(!DefaultView.Status.loading.equals(mDefaultView.getStatus())) {
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    loadType();
                }
            }
        });

        mDefaultView.setHidenOtherView(mGridView);

        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the old highlight directly if the previously chosen cell is on screen.
                // getChildAt takes an index among visible children, so the adapter position is
                // offset by the first visible position: with 7 selected and 4 first visible, child
                // 3 is reset. If that cell has scrolled away, view1 is null and getView restores
                // its background later.
                if(mSelectedIndex >= 0) {
                    View view1 = parent.getChildAt(mSelectedIndex - parent.getFirstVisiblePosition());
                    if (view1 != null) {
                        ViewHolder mHolder1 = (ViewHolder) view1.getTag();
                        mHolder1.oriType.setBackground(getResources().getDrawable(R.drawable.bg_round_corner));
                    }
                }

                // Recording the position in the adapter as well makes getView draw the highlight
                // on whichever recycled cell shows it; notifyDataSetChanged then redraws every
                // cell from that state.
                mSelectedIndex = position;
                mAdapter.selectedIndex = position;
                ViewHolder mHolder = (ViewHolder) view.getTag();
                mHolder.oriType.setBackground(getResources().getDrawable(R.drawable.bg_blue_round_corner));

                mAdapter.notifyDataSetChanged();
            }
        });

        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Cancel finishes without setting a result, so the caller gets the default
                // cancelled outcome.
                finish();
            }
        });

        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Confirm is ignored until a type has been chosen; the chosen model is returned in
                // the result intent under "oriType".
                if(mSelectedIndex >= 0) {
                    oriType = mData.get(mSelectedIndex);
                    Intent intent = new Intent();
                    intent.putExtra("oriType", oriType);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void loadType() {
        TextHttpResponseHandler mHandler = new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels whatever request was running before and registers this one, so a retry
                // replaces an earlier request rather than running beside it.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mDefaultView.setStatus(DefaultView.Status.error);
                LogUtils.d(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The status switches to showing data before parsing; any parse or check failure
                // below resets it to error and shows a toast.
                mDefaultView.setStatus(DefaultView.Status.showData);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<OriginalityType>>>() {
                    }.getType();
                    BaseResponse<List<OriginalityType>> response = (BaseResponse<List<OriginalityType>>) NBSGsonInstrumentation.fromJson(gson, content, type);

                    ResponseUtil.checkResponse(response);

                    // A response that parses but reports no success leaves the grid empty and the
                    // action layout hidden.
                    if (response.isSuccess()) {
                        // If the data list is empty, the remove(0) below throws, and the catch
                        // turns that into the error state.
                        mData = response.getData();
                        // the first type returned by the server is not offered for selection
                        mData.remove(0);
                        // Appends the remaining types to the adapter's own list and refreshes the
                        // grid; the bottom action layout becomes visible only once types have
                        // loaded.
                        mAdapter.addData(mData);
                        mLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    LogUtils.w(ex);
                    showToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFinish() {
                // Runs after success and after failure, marking that no request is outstanding.
                mHttpHandler = null;
            }
        };

        APIClient.getOriType(mHandler);
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a load still in flight once the activity is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
    }

    /**
     * Grid adapter over the shared type list; it draws each cell's name and uses selectedIndex to
     * choose the blue or the plain rounded background.
     */
    static class GirdViewAdapter extends BaseAdapter {

        private List<OriginalityType> data;

        private LayoutInflater mInflate;

        /**
         * Written by the activity's click listener; -1 means no cell is highlighted.
         */
        private int selectedIndex = -1;

        public GirdViewAdapter(Context context, List<OriginalityType> data) {
            this.data = data;
            this.mInflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the type's name, not the model; the activity reads models from its own list.
            return data.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are inflated once and then reused, with the holder kept in the tag to avoid
            // repeated lookups. The background is set on every bind, so a reused cell never keeps
            // another position's highlight.
            if(convertView == null) {
                convertView = mInflate.inflate(R.layout.adp_widage_dialog, null, false);
                ViewHolder mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            }

            ViewHolder mHolder = (ViewHolder) convertView.getTag();

            mHolder.oriType.setText(data.get(position).getName());
            mHolder.oriType.setBackgroundResource(position == selectedIndex
                    ? R.drawable.bg_blue_round_corner : R.drawable.bg_round_corner);

            return convertView;
        }

        /**
         * Appends rather than replaces, so the grid keeps any types already present.
         */
        public void addData(List<OriginalityType> data) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the cell's text view; the activity's click listener also reads it from a clicked
     * view's tag.
     */
    static class ViewHolder {

        TextView oriType;

        public ViewHolder(View view) {
            oriType = (TextView) view.findViewById(R.id.tv_dialog_grid);
        }
    }
}
