/*
 * Base list screen: inflates a layout chosen through its arguments, finds the recycler, progress
 * bar and error layout in it, and switches between loading, list and error states for subclasses.
 * The layout id must be set with setLayoutResId before the fragment is created, since onCreate
 * reads it back from the arguments and onCreateView inflates it. An attached activity that
 * implements Listener is kept and asked to refresh once the views exist, so data is requested only
 * after the recycler and state views are in place.
 */
package com.torvotia.radyo.fragments2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.RadioAdapter;
import com.torvotia.radyo.activities.RadioActivity;
import com.torvotia.radyo.fragments.BaseFragment;

public class ListFragment extends BaseFragment {
    protected Listener listener;
    protected ProgressBar progressBar;
    protected LinearLayout errorMessageLayout;

    public interface Listener extends RadioAdapter.OnStationClickListener {
        void refresh();
    }

    protected RecyclerView listRecycler;
    /**
     * Layout resource read from the arguments in onCreate; it stays 0 if none was set, and
     * onCreateView inflates it as is.
     */
    protected int layoutResId2;
    protected boolean isLoading = false;

    @Override
    public BaseFragment withLayoutResId(int layoutResId) {
        return setLayoutResId(layoutResId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments survive recreation, so the id is read back from them here rather than kept
        // only in a field.
        if (bundle != null && bundle.containsKey("layoutResId")) {
            layoutResId2 = bundle.getInt("layoutResId");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        // Initialize the recycler view
        listRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Added once here, so each list the fragment shows keeps one divider.
        listRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        errorMessageLayout = (LinearLayout) rootView.findViewById(R.id.error_message);

        // The refresh request comes after every view lookup, so a listener that answers at once
        // can already use them.
        if (listener != null) {

            listener.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId2, container, false);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        attachedContext = context;
        // Only an activity implementing Listener is kept; otherwise listener stays null and no
        // refresh is requested.
        if (attachedContext instanceof Listener) {
            listener = (Listener) attachedContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isLoading = false;
    }

    /**
     * Stores the id in a fresh Bundle, replacing any earlier arguments, and returns this for
     * chaining.
     */
    public ListFragment setLayoutResId(int layoutResId) {
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        setArguments(args);
        return this;
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void showMessage(String message) {
        // Skipped when the error layout is missing or the fragment has no activity.
        if (errorMessageLayout != null && getActivity() != null) {
            TextView textViewErrorMessage = (TextView) errorMessageLayout.findViewById(R.id.textview_error_message);
            Button button = (Button) errorMessageLayout.findViewById(R.id.button);

            textViewErrorMessage.setText(message);
            // The retry button requires the hosting activity to be a RadioActivity.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioActivity) getActivity()).retry();
                }
            });
            setLoading(false);
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading hides the list and the error layout and shows the progress bar. Not loading shows
     * the list and hides the progress bar but leaves the error layout as it is, so callers set
     * that themselves. Nothing happens until both the recycler and the progress bar are found.
     */
    protected void setLoading(boolean loading) {
        if (listRecycler != null && progressBar != null) {

            if (loading) {
                listRecycler.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                errorMessageLayout.setVisibility(View.INVISIBLE);
            } else {
                listRecycler.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public Context getContext() {
        // Prefers the activity stored in onAttach, falling back to getActivity when none was
        // stored.
        return attachedContext == null ? getActivity() : attachedContext;
    }
}
