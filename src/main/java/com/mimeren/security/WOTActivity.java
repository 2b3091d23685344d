/*
 * Shows a site's reputation for a browser tab on a dialog-style screen and reports the user's
 * choice back by broadcast. onCreate inflates the layout and caches the views, then bindView reads
 * the reputation object, URL and tab id from the launching intent. It fills the four rating rows
 * and switches between a warning layout and a plain summary layout. The URL and tab id that
 * bindView stores are what onClick puts into the outgoing broadcasts, so bindView must run before
 * any click is handled. The continue and close buttons each send a different action and then
 * finish, while a tap on the content area only finishes.
 */
package com.mimeren.security;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeren.battery.saver.R;
import com.task.killer.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class WOTActivity extends Activity implements View.OnClickListener{

    private static final String TAG = WOTActivity.class.getSimpleName();
    
    /**
     * The same key names are used both for the extras read from the launching intent and for the
     * extras written into the broadcasts sent from onClick.
     */
    public static final String KEY_WOT = "WOT";
    public static final String KEY_URL = "url";
    public static final String KEY_TAB_ID = "_tab_id";

    /**
     * Shown in a rating row in place of any score below zero.
     */
    private static final String NULL_VALUE = "N/A";

    private TextView mWotSummaryTextView;
    
    private TextView mTrustTextView;
    private TextView mVendorTextView;
    private TextView mPrivacyTextView;
    private TextView mChildTextView;

    private ImageView mTrustImageView;
    private ImageView mVendorImageView;
    private ImageView mPrivacyImageView;
    private ImageView mChildImageView;

    private ImageView mWarnSplitImageView;
    private ImageView mNormalSplitImageView;

    private TextView mUrlTextView;
    private TextView mPageTitleTextView;
    private TextView mPageTitleUrlTextView;
    
    private View mContentView;
    private View mScrollView;
    /**
     * Copied from the intent in bindView and sent back unchanged in onClick; the tab id is 0 when
     * the intent has no such extra.
     */
    private String mUrl;
    private int mTabId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The views must be looked up before bindView writes into them, so this order cannot be
        // swapped.
        initContentView();
        bindView();

    }

    private void initContentView() {
        setContentView(R.layout.wot_dialog);
        mContentView = findViewById(R.id.content);
        mScrollView = findViewById(R.id.scrollview_content);
        mTrustTextView = (TextView)findViewById(R.id.trust_value);
        mVendorTextView = (TextView)findViewById(R.id.vendor_value);
        mPrivacyTextView = (TextView)findViewById(R.id.privacy_value);
        mChildTextView = (TextView)findViewById(R.id.child_value);

        mTrustImageView = (ImageView)findViewById(R.id.trust_icon);
        mVendorImageView = (ImageView)findViewById(R.id.vendor_icon);
        mPrivacyImageView = (ImageView)findViewById(R.id.privacy_icon);
        mChildImageView = (ImageView)findViewById(R.id.child_icon);
        
        mUrlTextView = (TextView)findViewById(R.id.url);
        mPageTitleTextView = (TextView)findViewById(R.id.page_tv_title);
        mPageTitleUrlTextView = (TextView)findViewById(R.id.page_tv_url);
        mWarnSplitImageView = (ImageView)findViewById(R.id.img_warn_split);
        mNormalSplitImageView = (ImageView)findViewById(R.id.img_normal_split);

        mWotSummaryTextView = (TextView)findViewById(R.id.tv_wot_summary);
        
        // Called once by hand so the starting configuration goes through the same path as later
        // changes; the override below only forwards to super.
        onConfigurationChanged(getResources().getConfiguration());
    }
    
    private void bindView() {

        // Callers must always supply the KEY_WOT extra, because the object is used below without a
        // null check.
        WOTReputationInfo reputationInfo = getIntent().getParcelableExtra(KEY_WOT);
        mUrl = getIntent().getStringExtra(KEY_URL);
        mTabId = getIntent().getIntExtra(KEY_TAB_ID, 0);
        Log.d(TAG, "tab url:" + mUrl);
        Log.d(TAG, "tabid:" + mTabId);

        mUrlTextView.setText(mUrl);
        mPageTitleUrlTextView.setText(mUrl);
        
        // Each of the four categories follows the same rule: a score of zero or more is shown as
        // its number, so 87 becomes "87", and any negative score shows N/A.
        if (reputationInfo.getTrustReputation() >= 0) {
            mTrustTextView.setText(String.valueOf(reputationInfo.getTrustReputation()));
        } else {
            mTrustTextView.setText(NULL_VALUE);
        }
        
        if (reputationInfo.getVendorReputation() >= 0) {
            mVendorTextView.setText(String.valueOf(reputationInfo.getVendorReputation()));
        } else {
            mVendorTextView.setText(NULL_VALUE);
        }
        
        if (reputationInfo.getPrivacyReputation() >= 0) {
            mPrivacyTextView.setText(String.valueOf(reputationInfo.getPrivacyReputation()));
        } else {
            mPrivacyTextView.setText(NULL_VALUE);
        }

        if (reputationInfo.getChildReputation() >= 0) {
            mChildTextView.setText(String.valueOf(reputationInfo.getChildReputation()));
        } else {
            mChildTextView.setText(NULL_VALUE);
        }
        
        // The reputation object picks each icon itself, using this activity as the context.
        mTrustImageView.setImageDrawable(reputationInfo.getTrustSecureIcon(this));
        mVendorImageView.setImageDrawable(reputationInfo.getVendorSecureIcon(this));
        mPrivacyImageView.setImageDrawable(reputationInfo.getPrivacySecureIcon(this));
        mChildImageView.setImageDrawable(reputationInfo.getChildSecureIcon(this));

        // Both buttons go through onClick, which tells them apart by view id.
        findViewById(R.id.wot_continue_button).setOnClickListener(this);
        findViewById(R.id.wot_close_button).setOnClickListener(this);

        mContentView.setOnClickListener(this);

        // The two branches set the same views to opposite states. An unsafe site gets the control
        // panel, the warning, the page title, the URL row and the warning divider, and the summary
        // is hidden. Any other site gets the summary, the URL under the title and the plain
        // divider.
        if(reputationInfo.isNotSafe()){
            findViewById(R.id.control_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.wot_warning).setVisibility(View.VISIBLE);
            mPageTitleTextView.setVisibility(View.VISIBLE);
            mPageTitleUrlTextView.setVisibility(View.GONE);
            mWarnSplitImageView.setVisibility(View.VISIBLE);
            mNormalSplitImageView.setVisibility(View.GONE);

            mWotSummaryTextView.setVisibility(View.GONE);
            
            mUrlTextView.setVisibility(View.VISIBLE);
            
        }else{
            findViewById(R.id.control_panel).setVisibility(View.GONE);
            findViewById(R.id.wot_warning).setVisibility(View.GONE);
            mPageTitleTextView.setVisibility(View.GONE);
            mPageTitleUrlTextView.setVisibility(View.VISIBLE);
            mWarnSplitImageView.setVisibility(View.GONE);
            mNormalSplitImageView.setVisibility(View.VISIBLE);

            mWotSummaryTextView.setVisibility(View.VISIBLE);
            
            mUrlTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d(TAG, "onClick:" + id);
        // The continue and close broadcasts carry identical URL and tab id extras, so only the
        // action string tells a receiver which choice was made.
        if(id == R.id.wot_continue_button){
            Intent intent = new Intent("com.mimeren.battery.saver.action.NEW_URI");
            intent.putExtra(KEY_URL, mUrl);
            intent.putExtra(KEY_TAB_ID, mTabId);
            sendBroadcast(intent);
            finish();
        }else if(id == R.id.wot_close_button){
            Intent intent = new Intent("com.mimeren.battery.saver.action.CLOSE_TAB");
            intent.putExtra(KEY_URL, mUrl);
            intent.putExtra(KEY_TAB_ID, mTabId);
            sendBroadcast(intent);
            finish();
        }else if(id == R.id.content || id == R.id.scrollview_content){
            Log.d(TAG, "content");
            finish();
        }
        
    }
    
    public static String getHost(String uri) {
        try {
            URL url = new URL(uri);
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
