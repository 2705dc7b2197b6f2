package com.nornelia.adcontainer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-screen ad screen: the ad's content in containerLayout, a close button above it. A subclass
 * either has its content when it is created (attachContent) or loads it after onCreate
 * (setupContent, which calls loadContent). Closing the ad sets the intent's ad_closed extra that
 * the launching container reads.
 */
public abstract class AdContainerActivity extends Activity {
    protected ViewGroup containerLayout;
    private View closeButton;

    protected ViewGroup createRootView() {
        return new FrameLayout(this);
    }

    public ViewGroup createContainerView() {
        return new FrameLayout(this);
    }

    public void attachContent(ContentHolder holder) {
    }

    protected void loadContent(ContentHolder holder) {
    }

    protected final void setupContent() {
        loadContent(new ContentHolder());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup root = createRootView();
        containerLayout = createContainerView();
        root.addView(containerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = new CloseButtonView(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAd();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        attachContent(new ContentHolder());
    }

    /**
     * The end of the ad is shown: the user may close it.
     */
    protected void onCompanionDone() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void finishAd() {
        getIntent().putExtra("ad_closed", true);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishAd();
    }

    /**
     * Puts the ad's view into the screen.
     */
    public class ContentHolder {
        public void onLoaded(View view) {
            containerLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        public void onFailed() {
            finishAd();
        }

        /**
         * A view that plays to its end first: the close button shows at onCompanionDone.
         */
        public void setView(AdViewProvider provider) {
            if (provider.getView() != null) {
                onLoaded(provider.getView());
                closeButton.setVisibility(View.GONE);
            }
        }
    }
}
