/*
 * A dialog fragment that asks an addition question with two random operands and checks the typed
 * answer when OK is pressed. askQuestion stores the expected sum in answer and clears the input.
 * checkAnswer compares the trimmed input with that sum: a match closes the dialog and calls
 * onSuccess, and a wrong answer shows a message and asks a new question.
 */
package com.vallavio.android.flashcards.parent_gate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.vallavio.android.flashcards.R

import kotlin.random.Random

/**
 * Parental gate: asks for the sum of two random numbers; the right answer closes the dialog and
 * runs onSuccess, a wrong one asks a new question.
 */
class ParentGateDialog(private val onSuccess: () -> Unit = {}) : DialogFragment() {

    private var answer = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_parent_gate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        askQuestion()
        view.findViewById<Button>(R.id.parent_gate_ok).setOnClickListener { checkAnswer() }
    }

    private fun askQuestion() {
        // The upper bound of nextInt is exclusive, so each operand runs from 11 to 19 and the sum
        // from 22 to 38; for 14 and 17, answer is 31.
        val first = Random.nextInt(11, 20)
        val second = Random.nextInt(11, 20)
        answer = first + second
        requireView().findViewById<TextView>(R.id.parent_gate_question).text =
            getString(R.string.parent_gate_question, first, second)
        requireView().findViewById<EditText>(R.id.parent_gate_answer).text.clear()
    }

    private fun checkAnswer() {
        val text = requireView().findViewById<EditText>(R.id.parent_gate_answer).text.toString().trim()
        val message = requireView().findViewById<TextView>(R.id.parent_gate_message)
        when {
            text.isEmpty() -> message.setText(R.string.parent_gate_empty)
            // Input that is not a whole number gives null, which never equals answer, so it falls
            // through to the wrong-answer branch.
            text.toIntOrNull() == answer -> {
                // dismiss is called before onSuccess, so the callback runs while the dialog is
                // already closing.
                dismiss()
                onSuccess()
            }
            else -> {
                message.setText(R.string.parent_gate_wrong)
                askQuestion()
            }
        }
    }
}
