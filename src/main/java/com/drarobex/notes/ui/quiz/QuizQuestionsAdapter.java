/*
 * RecyclerView adapter for the strip of numbered question chips. The presenter gives it the quiz's
 * question list and the current position. Each chip's background and text colour follow whether it
 * is the current question and whether it has a selected option. A tap on a chip is passed to the
 * QuestionClickListener, which shows that question.
 */
package com.drarobex.notes.ui.quiz;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.quiz.Question;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.ArrayList;
import java.util.List;

public class QuizQuestionsAdapter extends RecyclerView.Adapter {

    List<Question> questions = new ArrayList<>();
    /**
     * Position of the highlighted chip, or -1 before any question is shown.
     */
    private int currentPosition = -1;

    QuizQuestionsAdapter.QuestionClickListener listener;

    public QuizQuestionsAdapter(QuestionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws only the previously highlighted chip. The caller must also notify the new position,
     * as the presenter does with notifyItem.
     */
    public void setSelectedPosition(int i) {
        int old = currentPosition;
        currentPosition = i;
        notifyItemChanged(old);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createQuestionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder createQuestionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_question, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public void bindViewHolder(final ViewHolder holder,
                               final int position) {
        // Chips are labelled from 1 while positions start at 0.
        holder.questionNumber.setText(String.valueOf(position + 1));


        UoloLogger.info("QuizQuestionsAdapter", "item status :: "+ currentPosition +" "+ questions.get(position).getSelectedoption());
        // There are four cases: current and answered, current and unanswered, other and
        // unanswered, and other and answered. The current chip gets white text and the others
        // black.
        if (currentPosition == position
                && questions.get(position).getSelectedoption() != -1) {
            holder.backGround.setBackground(App.getContext().getResources()
                    .getDrawable(R.drawable.selected_question_empty));
            holder.questionNumber.setTextColor(App.getContext().getResources()
                    .getColor(R.color.white));

        } else if (currentPosition == position
                && questions.get(position).getSelectedoption() == -1) {
            holder.backGround.setBackground(App.getContext().getResources()
                    .getDrawable(R.drawable.selected_question_filled));
            holder.questionNumber.setTextColor(App.getContext().getResources()
                    .getColor(R.color.white));
        } else if (questions.get(position).getSelectedoption() == -1) {
                    UoloLogger.info("QuizQuestionsAdapter","green");
            holder.backGround.setBackgroundDrawable(App.getContext().getResources()
                    .getDrawable(R.drawable.question_filled));
            holder.questionNumber.setTextColor(App.getContext().getResources()
                    .getColor(com.veldeto.smartparent.R.color.black));
        } else {
            UoloLogger.info("QuizQuestionsAdapter","green");
            holder.backGround.setBackgroundDrawable(App.getContext().getResources()
                    .getDrawable(R.drawable.question_empty));
            holder.questionNumber.setTextColor(App.getContext().getResources()
                    .getColor(com.veldeto.smartparent.R.color.black));
        }

        holder.backGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed when the chip is bound. The listener receives it as a
                // question index.
                listener.onQuestionClick(position);
            }

        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return questions == null ? 0 : questions.size();
    }

    /**
     * Reloads all chips. Selection state is read from these Question objects each time a chip is
     * bound.
     */
    public void setQuestions(List<Question> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bg)
        LinearLayout backGround;

        @BindView(R.id.question_number)
        TextView questionNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void notifyItem(int position) {
        notifyItemChanged(position);
    }

    public interface QuestionClickListener {
        public void onQuestionClick(int position);
    }
}
