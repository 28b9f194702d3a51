/*
 * Asks the user to pick one of two recording step types, then moves to the matching recording
 * fragment. initViews finds the list and the commit button, then builds the list with a
 * single-choice adapter fed the two step types. The commit handler reads the adapter's selection
 * and asks RecordAudioFragmentHelper to swap in the next fragment. The header's back box navigates
 * back through the same helper.
 */
package com.quarivo.borrower.activity.recordaudio.supplyment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioStepName;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;

import java.util.Arrays;

public class SupplymentRecordEntryFragment extends BaseFragment {
    private RecyclerView vrecyclerview;
    SingleChooseSuppleymentTypeAdapter adapter;
    private TextView vcommit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordaudio_supplement_entry, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordAudioFragmentHelper.navbackFragment(getActivity());
            }
        });
        vtitle.setText("选择录音类型");
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vrecyclerview = view.findViewById(R.id.vrecyclerview);
        vcommit = view.findViewById(R.id.vcommit);

        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is null while no row has been tapped; then neither branch matches and the
                // tap does nothing.
                EnumRecordAudioStepName stepName = adapter.getSelectedItem();
                // STEP_RECORD_SHANGMEN leads to FrontEndEntryFragment and STEP_RECORD_BAIFANG
                // leads to BackEndRetryFragment, both with no extra data.
                if (stepName == EnumRecordAudioStepName.STEP_RECORD_SHANGMEN) {
                    RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.FrontEndEntryFragment, null);
                } else if (stepName == EnumRecordAudioStepName.STEP_RECORD_BAIFANG) {
                    RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.BackEndRetryFragment, null);
                }
            }
        });

        // Runs after the commit listener is set, which is fine because the listener only reads
        // adapter when tapped, and initRecyclerView has created it by then.
        initRecyclerView();

    }

    private void initRecyclerView() {
        adapter = new SingleChooseSuppleymentTypeAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Overrides the offsets so that every row reserves exactly one pixel at its bottom for the
        // divider, since a ColorDrawable has no intrinsic height to size the gap from.
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation()) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, 1);
            }
        };
        // Light grey fill, #f2f2f2, drawn in that one-pixel gap under each row.
        ColorDrawable drawable = new ColorDrawable();
        drawable.setColor(Color.parseColor("#f2f2f2"));
        dividerDecoration.setDrawable(drawable);
        vrecyclerview.setAdapter(adapter);
        vrecyclerview.setLayoutManager(layoutManager);
        vrecyclerview.addItemDecoration(dividerDecoration);

        // Row order follows this list: row 0 is STEP_RECORD_SHANGMEN and row 1 is
        // STEP_RECORD_BAIFANG.
        adapter.setFileList(Arrays.asList(EnumRecordAudioStepName.STEP_RECORD_SHANGMEN, EnumRecordAudioStepName.STEP_RECORD_BAIFANG));
    }
}
