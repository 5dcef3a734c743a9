/*
 * Both rows open GuGuBookDetailActivity and differ only in the server url and the title passed to
 * it. The tab loads nothing itself and keeps no state between clicks.
 */
package com.iflytek.ggread.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;

/**
 * The "mine" tab: the user's recharge and purchase records, each a server page opened in
 * GuGuBookDetailActivity.
 */
public class GuGuUserCenterFragment extends GuGuBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.gugu_fragment_user_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GuGuTitleView titleView = (GuGuTitleView) view.findViewById(R.id.titleView);
        titleView.setTitle(R.string.user_center_title);
        // Hides button 1 of the title view; the other buttons keep whatever state the layout gives
        // them.
        titleView.setButtonVisible(1, false);
        view.findViewById(R.id.user_center_pay_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(VersionInfo.PLUGIN_PAY_RECORD_URL, R.string.user_center_pay_record);
            }
        });
        view.findViewById(R.id.user_center_purchase_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(VersionInfo.PLUGIN_PURCHASE_RECORD_URL, R.string.user_center_purchase_record);
            }
        });
    }

    private void openPage(String url, int titleId) {
        // The url goes under "contenturl" and the title under "contentname", resolved from the
        // resource at click time. ACTION_VIEW is set on the same intent.
        startActivity(new Intent(getActivity(), GuGuBookDetailActivity.class).putExtra("contenturl", url)
                .putExtra("contentname", getString(titleId)).setAction(Intent.ACTION_VIEW));
    }
}
