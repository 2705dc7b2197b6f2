/*
 * Shows a full-screen consent screen for data collection and records the user's choice in
 * AdHandler. Creating the dialog marks the user as subject to GDPR, and onCreate builds a white
 * vertical layout, picking landscape or portrait sizes from the orientation at that moment.
 * Tapping Accept turns off restricted data collection and dismisses the dialog, which is its only
 * way to close. Tapping "Learn more" swaps the content for a WebView showing the policy page; back
 * then returns to the kept root layout and destroys that WebView, while back on the consent screen
 * itself does nothing.
 */
package com.xi.adhandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

public class GdprDialog extends Dialog {
    private static final String TAG = "GdprDialog";
    private static final int EVRITO_ORANGE = Color.rgb(0xff, 0x7f, 0x03);


    /**
     * Passed as the additive argument of setLineSpacing, so it adds pixels on top of the normal
     * line height rather than scaling it.
     */
    private static final int CONTENT_LINE_SPACING = 5;
    private static final int AGREE_BUTTON_PADDING_LANDSCAPE = 9; //How much space should we add to agree button in Landscape, on top and bottom
    private static final int AGREE_BUTTON_PADDING_PORTRAIT = 13; //How much space should we add to agree button in Portrait, on top and bottom
    private static final int BUTTON_TEXTSIZE = 16;
    private static final int CONTENT_TEXTSIZE = 16;
    private static final int TITLE_TEXTSIZE_PORTRAIT = 20;
    private static final int TITLE_TEXTSIZE_LANDSCAPE = 18;
    private static final int TITLE_PAD_PORTRAIT = 15;
    private static final int TITLE_PAD_LANDSCAPE = 15;
    private static final int CONTENT_PAD_PORTRAIT = 20;
    private static final int CONTENT_PAD_LANDSCAPE = 15;
    private static final int CONTENT_PAD_TOP_PORTRAIT = 30;
    private static final int CONTENT_PAD_TOP_LANDSCAPE = 25;
    private static final int REJECT_BUTTON_PADDING_BOTTOM = 23;
    private static final int REJECT_BUTTON_PADDING_TOP_PORTRAIT = 20;
    private static final int REJECT_BUTTON_PADDING_TOP_LANDSCAPE = 20;

    /**
     * Owning activity, used as the context for every view built here and to read the current
     * orientation.
     */
    private Activity mContext;
    /**
     * Kept in a field so onBackPressed can reattach the same consent layout after the policy
     * WebView has replaced it.
     */
    private LinearLayout mRootLayout;
    private WebView mWebView;
    /**
     * True only while the WebView is the content view, and decides whether back restores the
     * consent screen.
     */
    private boolean inLearnMore =false;

    /**
     * super.onBackPressed is never called, so back cannot cancel the dialog and only leaves the
     * policy page. The WebView is destroyed after the content is swapped back, and clearing the
     * field lets the next tap create a fresh one.
     */
    @Override
    public void onBackPressed(){
        if(inLearnMore){
            setContentView(mRootLayout);
            inLearnMore=false;
            if (mWebView != null) {
                mWebView.destroy();
                mWebView = null;
            }
        }
    }

    /**
     * The black full-screen theme without a title bar makes the dialog cover the whole activity.
     */
    public GdprDialog(Activity context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // Set at construction, before the user chooses anything, so code reading AdHandler's GDPR
        // flag afterwards sees the user as subject to it even if the dialog is never shown.
        AdHandler.setSubjectToGdpr(true);

        mContext = context;
    }

    public interface UserChoiceListener {
        public void onUserChoiceReady(boolean isRestricted);
    }

    /**
     * Views are built here rather than in the constructor, so setContentView runs inside the
     * dialog's own create step.
     */
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews () {
        mRootLayout = new LinearLayout(mContext);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRootLayout.setBackgroundColor(Color.WHITE);
        mRootLayout.setLayoutParams(lpMain);

        // Width-filling, content-height parameters, applied to the title view.
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Orientation is read only once, when the dialog is created.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initLandscape(lpView);
        } else {
            initPortrait(lpView);
        }
    }

    /**
     * The order of the add calls sets the top-to-bottom order on screen: title, body text, Accept,
     * then Learn more. setContentView comes last, after all children are attached.
     */
    private void initLandscape(LinearLayout.LayoutParams layoutParams) {
        addTitleTextView(mContext, mRootLayout, layoutParams, true);
        addMainText(mContext, mRootLayout, layoutParams, true);
        addAgreeButton(mContext, mRootLayout, true);
        addLearnMoreButton(mContext, mRootLayout, true);
        setContentView(mRootLayout);
    }
    /**
     * Same sequence as initLandscape, using the portrait sizes.
     */
    private void initPortrait(LinearLayout.LayoutParams layoutParams) {
        addTitleTextView(mContext, mRootLayout, layoutParams, false);
        addMainText(mContext, mRootLayout, layoutParams, false);
        addAgreeButton(mContext, mRootLayout, false);
        addLearnMoreButton(mContext, mRootLayout, false);
        setContentView(mRootLayout);
    }

    private void addTitleTextView(Activity context, LinearLayout rootLayout, LinearLayout.LayoutParams layoutParams, boolean isLandscape) {
        TextView mTitleTextView = new TextView(context);

        // The same padding goes on all four sides, converted through AdUtils.toPixelUnits; both
        // orientation constants are 15.
        int padding = AdUtils.toPixelUnits(context, isLandscape ? TITLE_PAD_LANDSCAPE : TITLE_PAD_PORTRAIT);


        int textSize = isLandscape ? TITLE_TEXTSIZE_LANDSCAPE : TITLE_TEXTSIZE_PORTRAIT;
        mTitleTextView.setPadding(padding, padding, padding, padding);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setBackgroundColor(EVRITO_ORANGE);

        mTitleTextView.setText("Privacy Policy");
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        mTitleTextView.setLayoutParams(layoutParams);

        rootLayout.addView(mTitleTextView);
    }
    private void addMainText(Activity context, LinearLayout rootLayout, LinearLayout.LayoutParams layoutParams, boolean isLandscape) {
        TextView mainTextView = new TextView(context);

        mainTextView.setText("By choosing Accept, I agree with the Privacy Policy.\n" +
                "It explains how your data is processed along with your rights over that data.");
        mainTextView.setVerticalScrollBarEnabled(true);
        // Zero height with weight 1 gives the body all the vertical space left after the title and
        // buttons, which pushes the buttons to the bottom of the screen.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        layoutParams2.weight = 1;
        mainTextView.setLayoutParams(layoutParams2);
        mainTextView.setTextColor(Color.BLACK);
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTENT_TEXTSIZE);

        int padding = AdUtils.toPixelUnits(context, isLandscape ? CONTENT_PAD_LANDSCAPE : CONTENT_PAD_PORTRAIT);

        // Left, top and right use CONTENT_PAD_*, while the bottom takes CONTENT_PAD_TOP_*. In
        // portrait that gives 20 on three sides and 30 below, before conversion.
        mainTextView.setPadding(padding, padding, padding, AdUtils.toPixelUnits(context, isLandscape ? CONTENT_PAD_TOP_LANDSCAPE : CONTENT_PAD_TOP_PORTRAIT));

        // Adds 5 pixels between lines and keeps the line-height multiplier at 1.
        mainTextView.setLineSpacing(CONTENT_LINE_SPACING, 1);
        rootLayout.addView(mainTextView);
    }

    private void addAgreeButton(Activity context, LinearLayout rootLayout, boolean isLandscape) {
        Button agreeButton = new Button(context);

        agreeButton.setText("Accept");
        agreeButton.setTextColor(Color.WHITE);
        agreeButton.setBackgroundColor(EVRITO_ORANGE);

        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXTSIZE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only vertical padding is set, because the width already fills the parent; portrait gets
        // 13 and landscape 9 before conversion.
        int adjust_pad = (int) AdUtils.toPixelUnits(context, isLandscape ? AGREE_BUTTON_PADDING_LANDSCAPE : AGREE_BUTTON_PADDING_PORTRAIT);
        agreeButton.setPadding(0, adjust_pad, 0, adjust_pad);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Accepting lifts the data-collection restriction before dismissing, so adapters that read
        // AdHandler.shouldRestrictDataCollection afterwards send their unrestricted settings.
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XILog.d(TAG, "GDPR accepted");
                AdHandler.setRestrictDataCollection(false);
                dismiss();
            }
        });

        rootLayout.addView(agreeButton);
    }

    private void addLearnMoreButton(Activity context, LinearLayout rootLayout, boolean isLandscape) {
        // A plain TextView with a click listener serves as the button, so it has no button
        // background.
        TextView learnMore = new TextView(context);
        learnMore.setText("Learn more");
        learnMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXTSIZE);
        learnMore.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top padding is 20 in both orientations and bottom padding 23, each converted with
        // AdUtils.toPixelUnits.
        learnMore.setPadding(0, AdUtils.toPixelUnits(context, isLandscape? REJECT_BUTTON_PADDING_TOP_LANDSCAPE: REJECT_BUTTON_PADDING_TOP_PORTRAIT), 0, AdUtils.toPixelUnits(context, REJECT_BUTTON_PADDING_BOTTOM));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        learnMore.setLayoutParams(layoutParams);
        rootLayout.addView(learnMore);
        learnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new WebView is made on each tap and stored in mWebView so onBackPressed can
                // destroy it. inLearnMore must be set here, or back would do nothing and the
                // policy page could not be left.
                WebView wv = new WebView(context);
                mWebView = wv;
                wv.loadUrl("https://privacy.example/policy/");
                inLearnMore =true;
                setContentView(wv);
            }
        });
    }
}
