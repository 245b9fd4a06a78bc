/*
 * Shows eight collapsible FAQ entries, each made of a clickable row, an indicator image, a
 * question text and an answer text inside an ExpandLayout. onCreate binds the views and calls
 * initContent, which collapses every entry and fills the texts from string arrays chosen by the
 * device language. setupQuestionClicks then routes every row's click to onClick, which toggles the
 * matching entry. An "index" extra of 1 opens the first entry shortly after start.
 */
package com.obsavel.videoeditor.windowmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.view.ExpandLayout;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import java.util.Locale;

public class FAQActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_back_activity)
    ImageView ivBackActivity;
    /**
     * Each entry has fields in the same five roles: question text, indicator image handed to
     * toggle, clickable row, answer text and expandable container.
     */
    @BindView(R.id.tv_question_one)
    RobotoBoldTextView tvQuestionOne;
    @BindView(R.id.iv_question_one)
    ImageView ivQuestionOne;
    @BindView(R.id.tv_anwser_one)
    RobotoRegularTextView tvAnwserOne;
    @BindView(R.id.el_question_one)
    ExpandLayout elQuestionOne;
    @BindView(R.id.rl_question_one)
    RelativeLayout rlQuestionOne;
    @BindView(R.id.tv_question_two)
    RobotoBoldTextView tvQuestionTwo;
    @BindView(R.id.iv_question_two)
    ImageView ivQuestionTwo;
    @BindView(R.id.rl_question_two)
    RelativeLayout rlQuestionTwo;
    @BindView(R.id.tv_anwser_two)
    RobotoRegularTextView tvAnwserTwo;
    @BindView(R.id.el_question_two)
    ExpandLayout elQuestionTwo;
    @BindView(R.id.tv_question_three)
    RobotoBoldTextView tvQuestionThree;
    @BindView(R.id.iv_question_three)
    ImageView ivQuestionThree;
    @BindView(R.id.rl_question_three)
    RelativeLayout rlQuestionThree;
    @BindView(R.id.tv_anwser_three)
    RobotoRegularTextView tvAnwserThree;
    @BindView(R.id.el_question_three)
    ExpandLayout elQuestionThree;
    @BindView(R.id.tv_question_four)
    RobotoBoldTextView tvQuestionFour;
    @BindView(R.id.iv_question_four)
    ImageView ivQuestionFour;
    @BindView(R.id.rl_question_four)
    RelativeLayout rlQuestionFour;
    @BindView(R.id.tv_anwser_four)
    RobotoRegularTextView tvAnwserFour;
    @BindView(R.id.el_question_four)
    ExpandLayout elQuestionFour;
    @BindView(R.id.tv_question_five)
    RobotoBoldTextView tvQuestionFive;
    @BindView(R.id.iv_question_five)
    ImageView ivQuestionFive;
    @BindView(R.id.rl_question_five)
    RelativeLayout rlQuestionFive;
    @BindView(R.id.tv_anwser_five)
    RobotoRegularTextView tvAnwserFive;
    @BindView(R.id.el_question_five)
    ExpandLayout elQuestionFive;
    @BindView(R.id.tv_question_six)
    RobotoBoldTextView tvQuestionSix;
    @BindView(R.id.iv_question_six)
    ImageView ivQuestionSix;
    @BindView(R.id.rl_question_six)
    RelativeLayout rlQuestionSix;
    @BindView(R.id.tv_anwser_six)
    RobotoRegularTextView tvAnwserSix;
    @BindView(R.id.el_question_six)
    ExpandLayout elQuestionSix;
    @BindView(R.id.tv_question_seven)
    RobotoBoldTextView tvQuestionSeven;
    @BindView(R.id.iv_question_seven)
    ImageView ivQuestionSeven;
    @BindView(R.id.rl_question_seven)
    RelativeLayout rlQuestionSeven;
    @BindView(R.id.tv_anwser_seven)
    RobotoRegularTextView tvAnwserSeven;
    @BindView(R.id.el_question_seven)
    ExpandLayout elQuestionSeven;
    @BindView(R.id.tv_question_8)
    RobotoBoldTextView tvQuestion8;
    @BindView(R.id.iv_question_8)
    ImageView ivQuestion8;
    @BindView(R.id.rl_question_8)
    RelativeLayout rlQuestion8;
    @BindView(R.id.tv_anwser_8)
    RobotoRegularTextView tvAnwser8;
    @BindView(R.id.el_question_8)
    ExpandLayout elQuestion8;

    private void initContent() {
        ivBackActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FAQActivity.this.onBackPressed();
            }
        });
        // Every entry starts with its expanded state set to false, so a later toggle from onCreate
        // or a tap opens it.
        elQuestionOne.setExpandedState(false);
        elQuestionTwo.setExpandedState(false);
        elQuestionThree.setExpandedState(false);
        elQuestionFour.setExpandedState(false);
        elQuestionFive.setExpandedState(false);
        elQuestionSix.setExpandedState(false);
        elQuestionSeven.setExpandedState(false);
        elQuestion8.setExpandedState(false);
        // Only the language code is compared, and Locale.SIMPLIFIED_CHINESE has language "zh". So
        // any Chinese default locale, including zh-TW, gets the Chinese arrays, and every other
        // language falls back to English.
        String language = Locale.getDefault().getLanguage();
        if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            String[] fqaChineseQuestions = getResources().getStringArray(R.array.faq_chinese_questions);
            String[] fqaChineseAnswer = getResources().getStringArray(R.array.faq_chinese_answer);
            fillQuestionsAndAnswers(fqaChineseQuestions, fqaChineseAnswer);
        } else {
            String[] fqaEnglishQuestions = getResources().getStringArray(R.array.faq_english_questions);
            String[] fqaEnglishAnswer = getResources().getStringArray(R.array.faq_english_answer);
            fillQuestionsAndAnswers(fqaEnglishQuestions, fqaEnglishAnswer);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this);
        initContent();
        setupQuestionClicks();
        // A missing extra reads as 0, so only an explicit value of 1 opens the first entry.
        if (getIntent().getIntExtra("index", 0) == 1) {
            // postDelayed queues the toggle on the UI thread about 200 ms later, so it runs after
            // onCreate has returned and the collapsed state is in place.
            elQuestionOne.postDelayed(() -> expandFirstQuestion(), 200);

        }
    }

    /**
     * Uses toggle rather than a forced open, so the outcome depends on the state when it runs.
     * After initContent it opens the entry, but if the user has already tapped row one it closes
     * it again.
     */
    private void expandFirstQuestion() {
        elQuestionOne.toggle(ivQuestionOne);
    }

    /**
     * Both arrays must hold at least eight entries, since indices 0 through 7 are read, or an
     * ArrayIndexOutOfBoundsException is thrown; extra entries are ignored. Some answers pass
     * through String.replace, which swaps every occurrence of a fixed substring and leaves the
     * text unchanged when the substring is absent.
     */
    private void fillQuestionsAndAnswers(String[] questions, String[] answer) {
        tvQuestionOne.setText(questions[0]);
        tvAnwserOne.setText(answer[0]);

        tvQuestionTwo.setText(questions[1]);
        // The second answer swaps a fixed name for the app_name resource, so it follows whatever
        // name the resources hold.
        tvAnwserTwo.setText(answer[1].replace("V Recorder", getResources().getText(R.string.app_name)));
        tvQuestionThree.setText(questions[2]);
        tvAnwserThree.setText(answer[2]);
        tvQuestionFour.setText(questions[3]);
        tvAnwserFour.setText(answer[3]);
        tvQuestionFive.setText(questions[4]);
        tvAnwserFive.setText(answer[4]);
        tvQuestionSix.setText(questions[5]);
        tvAnwserSix.setText(answer[5].replace("1VRecorder", "MasterRecorder"));
        tvQuestionSeven.setText(questions[6]);
        // The replacements chain left to right, so the seventh answer gets both its package-name
        // and its name substitution.
        tvAnwserSeven.setText(answer[6].replace("screenrecorder.recorder.editor", "com.dravelor.recorder.editor").replace("1VRecorder", "MasterRecorder"));

        tvQuestion8.setText(questions[7]);
        tvAnwser8.setText(answer[7].replace("1VRecorder", "MasterRecorder"));
    }

    /**
     * Must run after binding because it dereferences the row fields. The activity itself is the
     * single listener for all eight rows, so onClick dispatches by view id.
     */
    private void setupQuestionClicks() {
        rlQuestionOne.setOnClickListener(this);
        rlQuestionTwo.setOnClickListener(this);
        rlQuestionThree.setOnClickListener(this);
        rlQuestionFour.setOnClickListener(this);
        rlQuestionFive.setOnClickListener(this);
        rlQuestionSix.setOnClickListener(this);
        rlQuestionSeven.setOnClickListener(this);
        rlQuestion8.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case toggles one entry's ExpandLayout and passes that entry's indicator image; an
        // id without a case does nothing.
        switch (view.getId()) {
            case R.id.rl_question_8:
                elQuestion8.toggle(ivQuestion8);
                break;
            case R.id.rl_question_five:
                elQuestionFive.toggle(ivQuestionFive);
                break;
            case R.id.rl_question_four:
                elQuestionFour.toggle(ivQuestionFour);
                break;
            case R.id.rl_question_one:
                elQuestionOne.toggle(ivQuestionOne);
                break;
            case R.id.rl_question_seven:
                elQuestionSeven.toggle(ivQuestionSeven);
                break;
            case R.id.rl_question_six:
                elQuestionSix.toggle(ivQuestionSix);
                break;
            case R.id.rl_question_three:
                elQuestionThree.toggle(ivQuestionThree);
                break;
            case R.id.rl_question_two:
                elQuestionTwo.toggle(ivQuestionTwo);
                break;
        }
    }
}
