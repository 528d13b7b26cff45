/*
 * Shows the FAQ as a list in which two string arrays, questions and answers, fill the two text
 * lines of each platform two-line row, paired by index.
 */
package com.app.recorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import app.fragments.BaseFragment;

/**
 * Frequently asked questions: each row is a question with its answer below it.
 */
public class FaqFragment extends BaseFragment {

    public FaqFragment() {
    }

    public static FaqFragment newInstance(int section) {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // answers[position] below assumes answers has at least as many entries as questions, since
        // the adapter's count comes from questions alone.
        final String[] questions = getResources().getStringArray(R.array.faq_questions);
        final String[] answers = getResources().getStringArray(R.array.faq_answers);
        ListView list = view.findViewById(R.id.lv_faq);
        // The base adapter binds each question into text1 and sizes the list by questions.length;
        // the override only adds the answer.
        list.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, questions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView may hand back the recycled convertView, so text2 is set on every
                // call or a reused row would keep an earlier answer.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text2)).setText(answers[position]);
                return row;
            }
        });
    }
}
