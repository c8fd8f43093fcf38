/*
 * Shows every FAQ question above its answer in one text view, and opens the feedback form on top
 * of it with the same arguments passed on.
 */
package com.dorverel.transfer.feature.feedback.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorverel.transfer.feature.feedback.R

/**
 * Frequently asked questions, each followed by its answer, with a way on to the feedback form.
 */
class FAQFragment : Fragment(R.layout.feedback_faq_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val questions = resources.getStringArray(R.array.feedback_faq_questions)
        val answers = resources.getStringArray(R.array.feedback_faq_answers)
        // Questions and answers are paired by index, question i with answer i, and the pairs are
        // separated by a blank line; two pairs give "Q1\nA1\n\nQ2\nA2".
        view.findViewById<TextView>(R.id.tvFaq).text = questions.indices.joinToString("\n\n") {
            "${questions[it]}\n${answers[it]}"
        }
        view.findViewById<View>(R.id.btnFaqFeedback).setOnClickListener {
            // The form replaces this page in flParent and is put on the back stack, so Back
            // returns to the FAQ.
            parentFragmentManager.beginTransaction()
                .replace(R.id.flParent, FeedbackFragment().also { it.arguments = arguments })
                .addToBackStack(null)
                .commit()
        }
    }
}
