/*
 * Binds FAQActivity's 41 view fields by id from a source view and clears them again on unbind;
 * ButterKnife.bind finds this class by the target's class name plus the _ViewBinding suffix. The
 * fields are the back icon plus eight groups of five, one group per FAQ entry.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.ExpandLayout;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import butterknife.internal.Utils;

public class FAQActivity_ViewBinding implements Unbinder {
    private FAQActivity target;

    /**
     * Every lookup is optional, so a missing id leaves that field null instead of throwing. A view
     * of another type fails the cast with an IllegalStateException naming the quoted field. The
     * lookups are independent, so their order does not matter.
     */
    public FAQActivity_ViewBinding(FAQActivity target, View source) {
        this.target = target;

        // The back icon is the only field outside the per-entry groups.
        target.ivBackActivity = Utils.findOptionalViewAsType(source, R.id.iv_back_activity, "field 'ivBackActivity'", ImageView.class);

        // Entry one binds its question text, indicator, answer text, expand layout and then the
        // clickable row; later entries bind the row before the answer.
        target.tvQuestionOne = Utils.findOptionalViewAsType(source, R.id.tv_question_one, "field 'tvQuestionOne'", RobotoBoldTextView.class);

        target.ivQuestionOne = Utils.findOptionalViewAsType(source, R.id.iv_question_one, "field 'ivQuestionOne'", ImageView.class);

        target.tvAnwserOne = Utils.findOptionalViewAsType(source, R.id.tv_anwser_one, "field 'tvAnwserOne'", RobotoRegularTextView.class);

        target.elQuestionOne = Utils.findOptionalViewAsType(source, R.id.el_question_one, "field 'elQuestionOne'", ExpandLayout.class);

        target.rlQuestionOne = Utils.findOptionalViewAsType(source, R.id.rl_question_one, "field 'rlQuestionOne'", RelativeLayout.class);

        // Entry two; FAQActivity.onClick matches its row id to toggle elQuestionTwo with
        // ivQuestionTwo.
        target.tvQuestionTwo = Utils.findOptionalViewAsType(source, R.id.tv_question_two, "field 'tvQuestionTwo'", RobotoBoldTextView.class);

        target.ivQuestionTwo = Utils.findOptionalViewAsType(source, R.id.iv_question_two, "field 'ivQuestionTwo'", ImageView.class);

        target.rlQuestionTwo = Utils.findOptionalViewAsType(source, R.id.rl_question_two, "field 'rlQuestionTwo'", RelativeLayout.class);

        target.tvAnwserTwo = Utils.findOptionalViewAsType(source, R.id.tv_anwser_two, "field 'tvAnwserTwo'", RobotoRegularTextView.class);

        target.elQuestionTwo = Utils.findOptionalViewAsType(source, R.id.el_question_two, "field 'elQuestionTwo'", ExpandLayout.class);

        // Entry three; its ids follow the tv_question_, iv_question_, rl_question_, tv_anwser_ and
        // el_question_ pattern with the suffix three.
        target.tvQuestionThree = Utils.findOptionalViewAsType(source, R.id.tv_question_three, "field 'tvQuestionThree'", RobotoBoldTextView.class);

        target.ivQuestionThree = Utils.findOptionalViewAsType(source, R.id.iv_question_three, "field 'ivQuestionThree'", ImageView.class);

        target.rlQuestionThree = Utils.findOptionalViewAsType(source, R.id.rl_question_three, "field 'rlQuestionThree'", RelativeLayout.class);

        target.tvAnwserThree = Utils.findOptionalViewAsType(source, R.id.tv_anwser_three, "field 'tvAnwserThree'", RobotoRegularTextView.class);

        target.elQuestionThree = Utils.findOptionalViewAsType(source, R.id.el_question_three, "field 'elQuestionThree'", ExpandLayout.class);

        // Entry four; its question and answer texts are filled from index 3 of whichever string
        // arrays initContent chose.
        target.tvQuestionFour = Utils.findOptionalViewAsType(source, R.id.tv_question_four, "field 'tvQuestionFour'", RobotoBoldTextView.class);

        target.ivQuestionFour = Utils.findOptionalViewAsType(source, R.id.iv_question_four, "field 'ivQuestionFour'", ImageView.class);

        target.rlQuestionFour = Utils.findOptionalViewAsType(source, R.id.rl_question_four, "field 'rlQuestionFour'", RelativeLayout.class);

        target.tvAnwserFour = Utils.findOptionalViewAsType(source, R.id.tv_anwser_four, "field 'tvAnwserFour'", RobotoRegularTextView.class);

        target.elQuestionFour = Utils.findOptionalViewAsType(source, R.id.el_question_four, "field 'elQuestionFour'", ExpandLayout.class);

        // Entry five; its row, indicator and expand layout are the three views that onClick's
        // rl_question_five case uses.
        target.tvQuestionFive = Utils.findOptionalViewAsType(source, R.id.tv_question_five, "field 'tvQuestionFive'", RobotoBoldTextView.class);

        target.ivQuestionFive = Utils.findOptionalViewAsType(source, R.id.iv_question_five, "field 'ivQuestionFive'", ImageView.class);

        target.rlQuestionFive = Utils.findOptionalViewAsType(source, R.id.rl_question_five, "field 'rlQuestionFive'", RelativeLayout.class);

        target.tvAnwserFive = Utils.findOptionalViewAsType(source, R.id.tv_anwser_five, "field 'tvAnwserFive'", RobotoRegularTextView.class);

        target.elQuestionFive = Utils.findOptionalViewAsType(source, R.id.el_question_five, "field 'elQuestionFive'", ExpandLayout.class);

        // Entry six; it reads index 5 of each array, and its answer text passes through one
        // substring replacement before display.
        target.tvQuestionSix = Utils.findOptionalViewAsType(source, R.id.tv_question_six, "field 'tvQuestionSix'", RobotoBoldTextView.class);

        target.ivQuestionSix = Utils.findOptionalViewAsType(source, R.id.iv_question_six, "field 'ivQuestionSix'", ImageView.class);

        target.rlQuestionSix = Utils.findOptionalViewAsType(source, R.id.rl_question_six, "field 'rlQuestionSix'", RelativeLayout.class);

        target.tvAnwserSix = Utils.findOptionalViewAsType(source, R.id.tv_anwser_six, "field 'tvAnwserSix'", RobotoRegularTextView.class);

        target.elQuestionSix = Utils.findOptionalViewAsType(source, R.id.el_question_six, "field 'elQuestionSix'", ExpandLayout.class);

        // Entry seven; it reads index 6, and its answer text gets two chained replacements before
        // display.
        target.tvQuestionSeven = Utils.findOptionalViewAsType(source, R.id.tv_question_seven, "field 'tvQuestionSeven'", RobotoBoldTextView.class);

        target.ivQuestionSeven = Utils.findOptionalViewAsType(source, R.id.iv_question_seven, "field 'ivQuestionSeven'", ImageView.class);

        target.rlQuestionSeven = Utils.findOptionalViewAsType(source, R.id.rl_question_seven, "field 'rlQuestionSeven'", RelativeLayout.class);

        target.tvAnwserSeven = Utils.findOptionalViewAsType(source, R.id.tv_anwser_seven, "field 'tvAnwserSeven'", RobotoRegularTextView.class);

        target.elQuestionSeven = Utils.findOptionalViewAsType(source, R.id.el_question_seven, "field 'elQuestionSeven'", ExpandLayout.class);

        // Entry eight uses a numeric id suffix instead of a spelled-out one; it reads index 7, the
        // last index fillQuestionsAndAnswers touches.
        target.tvQuestion8 = Utils.findOptionalViewAsType(source, R.id.tv_question_8, "field 'tvQuestion8'", RobotoBoldTextView.class);

        target.ivQuestion8 = Utils.findOptionalViewAsType(source, R.id.iv_question_8, "field 'ivQuestion8'", ImageView.class);

        target.rlQuestion8 = Utils.findOptionalViewAsType(source, R.id.rl_question_8, "field 'rlQuestion8'", RelativeLayout.class);

        target.tvAnwser8 = Utils.findOptionalViewAsType(source, R.id.tv_anwser_8, "field 'tvAnwser8'", RobotoRegularTextView.class);

        target.elQuestion8 = Utils.findOptionalViewAsType(source, R.id.el_question_8, "field 'elQuestion8'", ExpandLayout.class);
    }

    /**
     * Reads and clears this.target before touching the fields, so a second call throws
     * IllegalStateException instead of clearing the fields twice.
     */
    @Override
    public void unbind() {
        FAQActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to its view tree. Any FAQActivity
        // method that dereferences these fields afterwards throws NullPointerException, so unbind
        // must come after the activity stops using its views.
        target.ivBackActivity = null;
        // The clearing mirrors the constructor's binding order field for field, so a field added
        // there needs a matching line here.
        target.tvQuestionOne = null;
        target.ivQuestionOne = null;
        target.tvAnwserOne = null;
        target.elQuestionOne = null;
        target.rlQuestionOne = null;
        target.tvQuestionTwo = null;
        target.ivQuestionTwo = null;
        target.rlQuestionTwo = null;
        target.tvAnwserTwo = null;
        target.elQuestionTwo = null;
        target.tvQuestionThree = null;
        target.ivQuestionThree = null;
        target.rlQuestionThree = null;
        target.tvAnwserThree = null;
        target.elQuestionThree = null;
        target.tvQuestionFour = null;
        target.ivQuestionFour = null;
        target.rlQuestionFour = null;
        target.tvAnwserFour = null;
        target.elQuestionFour = null;
        target.tvQuestionFive = null;
        target.ivQuestionFive = null;
        target.rlQuestionFive = null;
        target.tvAnwserFive = null;
        target.elQuestionFive = null;
        target.tvQuestionSix = null;
        target.ivQuestionSix = null;
        target.rlQuestionSix = null;
        target.tvAnwserSix = null;
        target.elQuestionSix = null;
        target.tvQuestionSeven = null;
        target.ivQuestionSeven = null;
        target.rlQuestionSeven = null;
        target.tvAnwserSeven = null;
        target.elQuestionSeven = null;
        target.tvQuestion8 = null;
        target.ivQuestion8 = null;
        target.rlQuestion8 = null;
        target.tvAnwser8 = null;
        target.elQuestion8 = null;
    }
}
