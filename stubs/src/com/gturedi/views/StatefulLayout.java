// Stand-in for the StatefulLayout view library (not served): a frame whose children declared in
// XML are the content, plus a message view built in code for the loading, empty and error states.
package com.gturedi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatefulLayout extends FrameLayout {
    private final LinearLayout stateView;
    private final TextView messageView;
    private final Button retryButton;

    public StatefulLayout(Context context) {
        this(context, null);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        stateView.addView(messageView);
        retryButton = new Button(context);
        retryButton.setText("Retry");
        stateView.addView(retryButton);
        stateView.setVisibility(GONE);
        // Added before the XML children, which the inflater adds after this constructor.
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showContent() {
        stateView.setVisibility(GONE);
        setContentVisibility(VISIBLE);
    }

    public void showLoading() {
        showLoading("Loading...");
    }

    public void showLoading(int messageRes) {
        showLoading(getContext().getString(messageRes));
    }

    /**
     * Loading shows only the message text in this stub, with no progress indicator, unlike the
     * library's loading state, which includes a progress bar.
     */
    public void showLoading(String message) {
        showState(message, null);
    }

    public void showEmpty() {
        showEmpty("No data");
    }

    public void showEmpty(int messageRes) {
        showEmpty(getContext().getString(messageRes));
    }

    public void showEmpty(String message) {
        showState(message, null);
    }

    public void showError(int messageRes, View.OnClickListener retryListener) {
        showError(getContext().getString(messageRes), retryListener);
    }

    /**
     * The retry button is shown only with a listener.
     */
    public void showError(String message, View.OnClickListener retryListener) {
        showState(message, retryListener);
    }

    private void showState(String message, View.OnClickListener retryListener) {
        setContentVisibility(GONE);
        messageView.setText(message);
        retryButton.setOnClickListener(retryListener);
        retryButton.setVisibility(retryListener != null ? VISIBLE : GONE);
        stateView.setVisibility(VISIBLE);
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) child.setVisibility(visibility);
        }
    }
}
