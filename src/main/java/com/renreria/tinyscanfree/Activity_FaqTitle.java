/*
 * Builds the FAQ list at runtime from two string-array resources. For each question it inflates a
 * row from the item layout, fills in the question and its answer, makes a tap on the question show
 * or hide the answer, and appends the row to the list container. The back arrow only finishes the
 * screen.
 */
package com.renreria.tinyscanfree;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renreria.fax.R;

/**
 * Frequently asked questions, opened from settings. Each question is a row; tapping it shows or
 * hides its answer.
 */
public class Activity_FaqTitle extends BaseActivity {
    private ImageView faq_back;
    private LinearLayout faq_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registering in the shared list lets MyApplication.exit finish this screen along with the
        // others.
        MyApplication.activityList.add(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.screen_faq);

        faq_back = (ImageView) findViewById(R.id.faq_back);
        faq_list = (LinearLayout) findViewById(R.id.faq_list);
        faq_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The two arrays are paired by index.
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // The loop runs over the questions, so answers must have at least as many entries as
        // questions; any extra answers are ignored.
        for (int i = 0; i < questions.length; i++) {
            // Inflating against faq_list without attaching gives the row that container's layout
            // params; addView below attaches it.
            View row = LayoutInflater.from(this).inflate(R.layout.screen_faq_item, faq_list, false);
            TextView question = (TextView) row.findViewById(R.id.faq_question);
            final TextView answer = (TextView) row.findViewById(R.id.faq_answer);
            question.setText(questions[i]);
            answer.setText(answers[i]);
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE rather than INVISIBLE, so a hidden answer takes no room and the rows
                    // below move up.
                    answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            faq_list.addView(row);
        }
    }
}
