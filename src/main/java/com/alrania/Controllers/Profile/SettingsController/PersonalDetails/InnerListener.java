/*
 * Callbacks that QuestionInnerAdapter uses to report answer taps to its host, passing the updated
 * question model and the adapter's counter.
 */
package com.alrania.Controllers.Profile.SettingsController.PersonalDetails;

import android.view.View;

import com.alrania.MainController.PersonalDetailsChat.Model.QuestionsAndAnswersChatModel;

public interface InnerListener {

    void onViewClicked(View view, QuestionsAndAnswersChatModel model, int counter);

    void onImageViewClicked(View view, QuestionsAndAnswersChatModel model, int counter);

    void onColorClicked(View view, QuestionsAndAnswersChatModel model, int counter);

    void onStylingPrefrenceAndGenderChanged(View view, QuestionsAndAnswersChatModel model);

    void loseFocus();

}
