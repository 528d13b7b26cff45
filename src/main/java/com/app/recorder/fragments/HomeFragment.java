/*
 * Builds the home tab from the loaded call records. The first RECENT_COUNT records go into a
 * two-column grid through CallListAdapter, and an empty-state text shows when there are none. A
 * button asks the hosting activity, when it implements ActivityCallbacks, to open the full
 * recordings list.
 */
package com.app.recorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder_pro.R;

import app.adapter.CallListAdapter;
import app.fragments.BaseFragment;
import app.fragments.BaseFragment2;
import app.interfaces.ActivityCallbacks;
import app.model.CallRecord;

import java.util.List;

/**
 * The home tab: the most recent call recordings as cards (a tap plays one), and a button to the
 * full recordings list.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Upper bound on the cards shown: with 10 records the grid gets 6, and with 4 it gets all 4.
     */
    public static final int RECENT_COUNT = 6;
    /**
     * Replaced in each onViewCreated, so it always belongs to the current view.
     */
    public CallListAdapter adapter;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<CallRecord> records = BaseFragment2.loadCallRecords(requireContext());
        // subList is a view of records, not a copy; Math.min keeps the end index in range, and 0
        // records gives an empty list.
        List<CallRecord> recent = records.subList(0, Math.min(RECENT_COUNT, records.size()));
        RecyclerView recyclerView = view.findViewById(R.id.rv_recent_calls);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new CallListAdapter(recent);
        recyclerView.setAdapter(adapter);
        TextView emptyText = view.findViewById(R.id.tv_no_recordings);
        // Follows the trimmed list, which is empty only when no records were loaded.
        emptyText.setVisibility(recent.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_all_recordings).setOnClickListener(v -> {
            // The instanceof check is also false when getActivity() is null for a detached
            // fragment, so the click then does nothing.
            if (getActivity() instanceof ActivityCallbacks) {
                ((ActivityCallbacks) getActivity()).openRecordings();
            }
        });
    }
}
