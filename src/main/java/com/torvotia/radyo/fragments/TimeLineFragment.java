/*
 * Shows a fixed list of TimeLine entries in a vertical, divided RecyclerView inside a
 * StatefulLayout that is set straight to its content state. The list is passed through newInstance
 * as a plain field, not as arguments. A fragment created through the no-argument constructor
 * therefore has null timeLines, which is handed to ProgrammeAdapter as is.
 */
package com.torvotia.radyo.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.ProgrammeAdapter;
import com.torvotia.radyo.models.TimeLine;
import com.gturedi.views.StatefulLayout;

import java.util.List;

public class TimeLineFragment extends BaseFragment {
    public List<TimeLine> timeLines;
    RecyclerView timeLineRecycler;
    StatefulLayout statefulLayout;

    private ProgrammeAdapter adapter;
    public TimeLineFragment() {

    }

    public static TimeLineFragment newInstance(List<TimeLine> timeLines){
        TimeLineFragment fragment = new TimeLineFragment();
        fragment.timeLines = timeLines;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This overrides the base inflation and uses fragment_base, which must contain the
        // stateful and recycler_view ids.
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statefulLayout = (StatefulLayout) view.findViewById(R.id.stateful);
        // The content state is shown at once because the data is already present when the view is
        // built.
        statefulLayout.showContent();

        timeLineRecycler = view.findViewById(R.id.recycler_view);
        // The adapter wraps the list handed to newInstance.
        adapter = new ProgrammeAdapter(timeLines);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        timeLineRecycler.setLayoutManager(mLayoutManager);
        timeLineRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        timeLineRecycler.setItemAnimator(new DefaultItemAnimator());
        timeLineRecycler.setAdapter(adapter);
    }


}
