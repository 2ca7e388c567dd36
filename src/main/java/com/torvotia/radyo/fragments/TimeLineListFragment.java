/*
 * Shows a fixed list of TimeLine entries like TimeLineFragment, but inflates fragment_one and
 * attaches an item click listener to the rows. The list is set as a plain field by newInstance
 * rather than stored in arguments, so a fragment created through the no-argument constructor
 * passes null timeLines to ProgrammeAdapter.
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
import com.torvotia.radyo.widget.recycler.ItemClickSupport;
import com.gturedi.views.StatefulLayout;

import java.util.List;

public class TimeLineListFragment extends BaseFragment {

    public List<TimeLine> timeLines;
    RecyclerView timeLineRecycler;
    StatefulLayout statefulLayout;

    private ProgrammeAdapter adapter;
    public TimeLineListFragment() {

    }

    public static TimeLineListFragment newInstance(List<TimeLine> timeLines){
        TimeLineListFragment fragment = new TimeLineListFragment();
        fragment.timeLines = timeLines;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_one must contain the stateful and recycler_view ids that onViewCreated looks
        // up.
        return inflater.inflate(R.layout.fragment_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statefulLayout = (StatefulLayout) view.findViewById(R.id.stateful);
        // The content state is shown at once because the data is already present when the view is
        // built.
        statefulLayout.showContent();

        timeLineRecycler = view.findViewById(R.id.recycler_view);
        adapter = new ProgrammeAdapter(timeLines);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        timeLineRecycler.setLayoutManager(mLayoutManager);
        timeLineRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        timeLineRecycler.setItemAnimator(new DefaultItemAnimator());
        timeLineRecycler.setAdapter(adapter);

        // ItemClickSupport delivers each row tap to this listener with the RecyclerView, the row
        // position and the row view; the handler body takes no action.
        ItemClickSupport.addTo(timeLineRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
            }
        });

    }


}
