/*
 * Base class for the app's list fragments. It inflates a layout whose resource id comes from the
 * fragment arguments and holds the views that subclasses look up: the list, the error layout and
 * the loading animation. It keeps the attaching activity as its context and, when that activity
 * implements ChannelListener, as its listener. Two helpers switch visibility between the content,
 * error and loading states. The remaining public methods are empty hooks that subclasses override,
 * so the host can push data, errors and favorite changes to whichever fragment is shown.
 */
package com.torvotia.radyo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torvotia.radyo.adapters.ChannelAdapter.ChannelListener;
import com.torvotia.radyo.models.Category;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Station;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    /**
     * Read in onCreate from the layoutResId argument. It stays 0 when that argument is missing,
     * and onCreateView passes it to inflate as is.
     */
    protected int layoutResId;
    protected View rootView;
    protected RecyclerView recyclerView;
    protected LinearLayout errorLayout;
    protected LottieAnimationView animationView;
    /**
     * Null unless the attaching activity implements ChannelListener, so subclasses pass it on to
     * adapters that may get null.
     */
    protected ChannelListener listener;

    protected Context attachedContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutResId, container, false);
        return rootView;
    }

    /**
     * In the support library, the Context overload's super call forwards here when the host is an
     * activity. This is therefore where the context and listener get recorded.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedContext = activity;
        if (attachedContext instanceof ChannelListener) {
            listener = (ChannelListener) attachedContext;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("BaseFragment", "OnDetach of " + getClass().getName());
        // Cleared so no callbacks reach an activity this fragment has left, and getContext no
        // longer returns it.
        listener = null;
        attachedContext = null;
    }

    /**
     * Replaces any existing arguments with a bundle holding only the layout id. Like any
     * setArguments call, it belongs before the fragment is added.
     */
    public BaseFragment withLayoutResId(int layoutResId) {
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        setArguments(args);
        return this;
    }

    /**
     * showView true makes view visible and hides errorLayout; false swaps the two. INVISIBLE keeps
     * their layout space. If either view is null, nothing changes.
     */
    protected void toggleViews(boolean showView, View view, View errorLayout) {
        if (view == null || errorLayout == null) {
            return;
        }

        if (showView) {
            view.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading takes priority over retry: with isLoading and needsRetryView both true, only the
     * animation is shown. With both false, only the list is shown.
     */
    protected void toggleStates(boolean isLoading, boolean needsRetryView) {
        if (animationView == null || recyclerView == null || errorLayout == null) {
            return;
        }

        if (isLoading) {
            animationView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.INVISIBLE);
        } else if (needsRetryView) {
            animationView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            animationView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Falls back to getActivity when no context has been recorded, for example before onAttach or
     * after onDetach has cleared it.
     */
    @Override
    public Context getContext() {
        return attachedContext == null ? getActivity() : attachedContext;
    }

    /**
     * No-op hook; the host calls it and the subclasses supply the behaviour.
     */
    public void showError() {
    }

    public void showLoading() {
    }

    public void updateFavorite(Channel channel, boolean favAdd) {

    }

    public void updateStationFavorite(Station station, boolean favAdd) {
    }

    public void showMessage(String message) {

    }

    public void filterChannels(String newText) {

    }

    public void showStations(ArrayList<Station> stationStore) {

    }

    public void showChannels(ArrayList<Channel> responseChannels, ArrayList<Channel> responseSports) {

    }

    public void showCategories(ArrayList<Category> response, ArrayList<Channel> responseChannels, ArrayList<Channel> responseSports) {

    }

    public void reload() {
    }
}
