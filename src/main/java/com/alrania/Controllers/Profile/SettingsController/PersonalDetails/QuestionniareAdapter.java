/*
 * A RecyclerView adapter that shows a list of question models as rows of four kinds and writes the
 * user's answers back into those same model objects. The four kinds are a dropdown with one or two
 * spinners, a nested list of options, a discrete seek bar and a free-text field. getItemViewType
 * picks the kind from flags on each model, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it and attaches listeners that call setValue on the model at that
 * position. The list is shared by reference with the caller, so answers can be read back through
 * getList. setNewList swaps the list without redrawing, while updateList and sublist also notify
 * the view.
 */
package com.alrania.Controllers.Profile.SettingsController.PersonalDetails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrania.MainController.PersonalDetailsChat.Model.Answers;
import com.alrania.MainController.PersonalDetailsChat.Model.QuestionsAndAnswersChatModel;
import com.alrania.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QuestionniareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean flag;
    /**
     * Held by reference and never copied here; every row listener mutates its elements in place,
     * so the caller's list carries the answers.
     */
    private List<QuestionsAndAnswersChatModel> questionsAndAnswersChatModel;
    /**
     * Gets gender and styling-preference changes from dropdown rows, is handed to each nested
     * QuestionInnerAdapter, and is told to drop focus when a text field's Done action fires.
     */
    private InnerListener listener;
    /**
     * Passed unchanged to every nested QuestionInnerAdapter created during binding.
     */
    private String imgPath;
    public QuestionniareAdapter(List<QuestionsAndAnswersChatModel> questionsAndAnswersChatModel,InnerListener listener,String imgPath) {
        this.questionsAndAnswersChatModel = questionsAndAnswersChatModel;
        this.listener = listener;
        this.imgPath = imgPath;
    }

    /**
     * Returns the live list, not a copy, so it reflects every setValue made by the row listeners
     * so far.
     */
    public List<QuestionsAndAnswersChatModel> getList() {
        return questionsAndAnswersChatModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // The cases mirror the codes returned by getItemViewType: 0 dropdown, 1 nested option
        // list, 2 seek bar, 3 text field.
        switch (viewType) {
            case 0:
                return new DropDownHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_details_chat_answer_dropdown, viewGroup, false));
            case 1:return new RecyclerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item, viewGroup, false));
            case 2: return new SeekBar(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.seek_bar_inner, viewGroup, false));
            case 3:return new TextField(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inner_text_field, viewGroup, false));
            default: return new RecyclerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(-1, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Used to ignore the selection callback each spinner fires when it is first set up.
        final boolean[] firstTimeLaunch = new boolean[1];
        // Same guard for the second spinner. One-element arrays let the anonymous listeners change
        // a value captured from this call, and each bind makes fresh arrays, so the guard restarts
        // whenever a row is rebound.
        final boolean[] secondDropDown = new boolean[1];

        switch (holder.getItemViewType()) {
            case 0:
                final DropDownHolder dropDownHolder = (DropDownHolder) holder;
                // The first spinner always takes its options from the first answer group of the
                // model.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        dropDownHolder.spinner.getContext(), R.layout.simple_spinner_item,
                        questionsAndAnswersChatModel.get(position).getAnswers().get(0).getQuestionAnswers());
                dropDownHolder.spinner.setAdapter(adapter);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                dropDownHolder.question.setText(questionsAndAnswersChatModel.get(position).getQuestion());

                // With the flag set, the saved value is compared case-insensitively with each
                // option and the first match is selected; if nothing matches, the spinner keeps
                // its default first item.
                if(questionsAndAnswersChatModel.get(position).isSetFlag()){
                for(int i = 0; i < adapter.getCount(); i++){
                        if(questionsAndAnswersChatModel.get(position).getValue().equalsIgnoreCase((String) adapter.getItem(i))){
                        dropDownHolder.spinner.setSelection(i);
                        break;
                        }
                        }
                        }
                else {
                    // Without the flag, the model is seeded with whatever the spinner currently
                    // shows, so the row holds a value even if the user never touches it.
                    questionsAndAnswersChatModel.get(position).setValue(dropDownHolder.spinner.getSelectedItem().toString());
                }

                // For a styling-preference row whose value is male, the guard is armed in advance,
                // so even the spinner's initial callback counts as a real change: it is written
                // back and reported to the listener.
                if(questionsAndAnswersChatModel.get(position).getJsonObejectName().equals("stylingPreference") &&
                        questionsAndAnswersChatModel.get(position).getValue().equalsIgnoreCase("male")){
                        firstTimeLaunch[0] = true;
                }
                // Only a model with exactly two answer groups shows the second spinner, labelled
                // with each group's name; any other count hides it and its labels.
                if (questionsAndAnswersChatModel.get(position).getAnswers().size() == 2) {
                    dropDownHolder.spinnerName1.setVisibility(View.VISIBLE);
                    dropDownHolder.spinnerName2.setVisibility(View.VISIBLE);
                    dropDownHolder.spinnerName1.setText(questionsAndAnswersChatModel.get(position).getAnswers().get(0).getName());
                    dropDownHolder.spinnerName2.setText(questionsAndAnswersChatModel.get(position).getAnswers().get(1).getName());
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                            dropDownHolder.spinner2.getContext(), R.layout.simple_spinner_item,
                            questionsAndAnswersChatModel.get(position).getAnswers().get(1).getQuestionAnswers());
                    dropDownHolder.spinner2.setAdapter(adapter1);
                    dropDownHolder.spinner2.setVisibility(View.VISIBLE);
                    adapter1.setDropDownViewResource(R.layout.simple_spinner_item);

                    // Restores the second spinner from value2 by a case-insensitive, first-match
                    // search; an exception on one item is printed and the loop goes on to the next
                    // item.
                    if(questionsAndAnswersChatModel.get(position).getValue2() != null){

                        for(int i = 0; i < adapter1.getCount(); i++){
                            try {
                                if (questionsAndAnswersChatModel.get(position).getValue2().equalsIgnoreCase((String) adapter1.getItem(i))) {
                                    dropDownHolder.spinner2.setSelection(i);
                                    break;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    dropDownHolder.spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            // The first callback after binding is ignored. Later ones store both
                            // choices joined by an apostrophe; for example, picking "5" and then
                            // "10" stores "5'10".
                            if(!secondDropDown[0]){
                                secondDropDown[0] = true;
                            }
                            else{
                                questionsAndAnswersChatModel.get(position).setValue(dropDownHolder.spinner.getSelectedItem().toString() + '\'' + dropDownHolder.spinner2.getSelectedItem().toString());

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                } else {
                    dropDownHolder.spinnerName1.setVisibility(View.GONE);
                    dropDownHolder.spinnerName2.setVisibility(View.GONE);
                    dropDownHolder.spinner2.setVisibility(View.GONE);
                }


                // A new listener replaces any left on a recycled holder, so it always writes to
                // the model at this bind's position.
                dropDownHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        try{
                            if (!firstTimeLaunch[0]) {
                                firstTimeLaunch[0] = true;
                            } else {
                                questionsAndAnswersChatModel.get(position).setValue(dropDownHolder.spinner.getSelectedItem().toString());
                                // Uses the same apostrophe-joined form as the second spinner's
                                // listener whenever that spinner is showing, so both listeners
                                // leave the model in one format.
                                if (dropDownHolder.spinner2.getVisibility() == View.VISIBLE)
                                    questionsAndAnswersChatModel.get(position).setValue(dropDownHolder.spinner.getSelectedItem().toString() + '\'' + dropDownHolder.spinner2.getSelectedItem().toString());
                                else
                                    questionsAndAnswersChatModel.get(position).setValue(dropDownHolder.spinner.getSelectedItem().toString());

                                // Only gender and stylingPreference rows notify the listener, and
                                // only when one was supplied; the view passed is the selected
                                // item's view.
                                if(listener != null && (questionsAndAnswersChatModel.get(position).getJsonObejectName().equals("gender")
                                        || questionsAndAnswersChatModel.get(position).getJsonObejectName().equals("stylingPreference")))
                                {
                                    listener.onStylingPrefrenceAndGenderChanged(view,questionsAndAnswersChatModel.get(position));
                                }
                            }
                        }

                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                break;
            case 1:
                RecyclerViewHolder recyclerHolder = (RecyclerViewHolder) holder;
                // Rows that are neither image nor text use a three-column grid for colours and a
                // horizontal list otherwise. Image or text rows use a two-column grid with a
                // custom span rule.
                if(!questionsAndAnswersChatModel.get(position).getIsImage() && !questionsAndAnswersChatModel.get(position).getIsText()){
                    if(!questionsAndAnswersChatModel.get(position).getIsColor()){
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerHolder.recyclerView.getContext(),LinearLayoutManager.HORIZONTAL,false);
                        recyclerHolder.recyclerView.setLayoutManager(linearLayoutManager);
                    }
                    else{
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerHolder.recyclerView.getContext(), 3);
                        recyclerHolder.recyclerView.setLayoutManager(gridLayoutManager);
                    }
                }
                else
                {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerHolder.recyclerView.getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int positionTwo) {
                            // Only the first cell can span both columns, and it does so when the
                            // option count is odd, so the rest pair up evenly. With 5 options the
                            // first cell spans 2 and the other 4 fill two rows; with 4 options
                            // every cell spans 1.
                            if(positionTwo == 0)
                            {
                                if(questionsAndAnswersChatModel.get(position).getIsText()){
                                    if(questionsAndAnswersChatModel.get(position).getAnswers().get(0).getQuestionAnswers().size() % 2 == 0)
                                        return 1;
                                    else
                                        return 2;
                                }
                                else if(questionsAndAnswersChatModel.get(position).getIsImage()){
                                    // Image rows count their images instead of the first answer
                                    // group's options.
                                    if(questionsAndAnswersChatModel.get(position).getImages().size() % 2 == 0)
                                        return 1;
                                    else
                                        return 2;
                                }
                                else {
                                    return  2;
                                }
                            }
                            else {
                                return 1;
                            }
                        }
                    });
                    recyclerHolder.recyclerView.setLayoutManager(gridLayoutManager);
                }

                // A fresh inner adapter is built on each bind, carrying this row's model, the
                // shared listener, the row position and the image path.
                recyclerHolder.recyclerView.setHasFixedSize(true);
                QuestionInnerAdapter questionInnerAdapter = new QuestionInnerAdapter(questionsAndAnswersChatModel.get(position), listener,position,imgPath);
                recyclerHolder.recyclerView.setAdapter(questionInnerAdapter);
                recyclerHolder.question.setText(questionsAndAnswersChatModel.get(position).getQuestion());
                break;
            case 2:
                final SeekBar seek = (SeekBar) holder;
                // The maximum is the option count minus one, so each progress step is an option
                // index; 5 options give progress 0 to 4.
                seek.discrete_normal.setMax(questionsAndAnswersChatModel.get(position).getAnswers().get(0).getQuestionAnswers().size() - 1);
                // Reset before restoring, so a recycled holder does not keep the thumb position of
                // a row it showed earlier.
                seek.discrete_normal.setProgress(0);
                if(!questionsAndAnswersChatModel.get(position).getQuestion().isEmpty()) {
                    seek.mainQuestion.setText(questionsAndAnswersChatModel.get(position).getQuestion());
                    seek.mainQuestion.setVisibility(View.VISIBLE);
                }
                else
                    seek.mainQuestion.setVisibility(View.GONE);


                // This label shows the model's JSON key name, while mainQuestion carries the
                // question text and is hidden when that text is empty.
                seek.question.setText(questionsAndAnswersChatModel.get(position).getJsonObejectName());
                // Unlike the dropdown, this match is case-sensitive, and the last matching index
                // wins. After the flag is cleared, later binds restore from the stored value.
                if(questionsAndAnswersChatModel.get(position).isSetFlag() || questionsAndAnswersChatModel.get(position).getValue() != null){
                    seek.indicatior.setText(questionsAndAnswersChatModel.get(position).getValue());
                    for(int i =0; i < questionsAndAnswersChatModel.get(position).getAnswers().get(0).getQuestionAnswers().size(); i++ ){

                        if(questionsAndAnswersChatModel.get(position).getValue().equals(questionsAndAnswersChatModel.get(position).getAnswers().get(0).getQuestionAnswers().get(i))){
                            seek.discrete_normal.setProgress(i);
                        }
                    }
                    questionsAndAnswersChatModel.get(position).setSetFlag(false);
                }
                else {
                    // With no stored value the indicator is blank and the thumb stays at 0;
                    // nothing is written until the user releases the thumb.
                    seek.indicatior.setText("");
                }


                // Only release writes a value, so dragging alone changes nothing in the model.
                // Progress 2, for example, stores and shows the third option's text.
                seek.discrete_normal.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener(){
                    @Override
                    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean b) {

                    }

                    @Override
                    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                        questionsAndAnswersChatModel.get(position).setValue(questionsAndAnswersChatModel.get(position).getAnswers().get(0).getQuestionAnswers().get(seekBar.getProgress()));
                        seek.indicatior.setText(questionsAndAnswersChatModel.get(position).getAnswers().get(0).getQuestionAnswers().get(seekBar.getProgress()));
                    }
                });
                break;
            case 3:
                final TextField textField = (TextField) holder;
                textField.question.setText(questionsAndAnswersChatModel.get(position).getQuestion());
                // Stored text is URL-encoded by the holder's watcher, so it is decoded for
                // display; a stored "a+b%26c" shows as "a b&c". If UTF-8 is unsupported, the raw
                // value is shown.
                if(questionsAndAnswersChatModel.get(position).isSetFlag() || questionsAndAnswersChatModel.get(position).getValue() != null){
                    try {
                        textField.editText.setText(URLDecoder.decode(questionsAndAnswersChatModel.get(position).getValue(),"UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        textField.editText.setText(questionsAndAnswersChatModel.get(position).getValue());
                    }
                }
                else {
                    // Clears text left by a recycled row. setText fires the holder's watcher, but
                    // an empty string fails its length check, so no stored value is overwritten.
                    textField.editText.setText("");
                }

                break;
        }

    }

    @Override
    public int getItemCount() {
        return questionsAndAnswersChatModel.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The dropdown flag is checked first. The nullable getSpinner and getIsTextField flags are
        // null-checked before unboxing; a true getSpinner maps to the seek-bar row, and a row with
        // no flag set falls back to the nested list.
        if (questionsAndAnswersChatModel.get(position).getIsDropDown()) {
            return 0;
        } else {
            if(questionsAndAnswersChatModel.get(position).getSpinner() != null && questionsAndAnswersChatModel.get(position).getSpinner())
                return 2;
            else if(questionsAndAnswersChatModel.get(position).getIsTextField() != null && questionsAndAnswersChatModel.get(position).getIsTextField())
                return 3;
            else
                return 1;
        }
    }

    /**
     * Named like the platform widget, so inside this file the real widget is always written out
     * with its full package name.
     */
    public class SeekBar extends RecyclerView.ViewHolder {

        private TextView indicatior;
        private TextView question;
        private TextView mainQuestion;
        private android.widget.SeekBar discrete_normal;
        public SeekBar(View view) {
            super(view);
            this.indicatior = view.findViewById(R.id.indicator_container);
            this.mainQuestion = view.findViewById(R.id.mainQuestion);
            this.question = view.findViewById(R.id.question);
            this.discrete_normal = view.findViewById(R.id.discrete_normal);
            // The tint is applied once when the holder is created and stays with it through every
            // later rebind.
            discrete_normal.getProgressDrawable().setColorFilter(Color.parseColor("#5e22e8"), PorterDuff.Mode.SRC_IN);
            discrete_normal.getThumb().setColorFilter(Color.parseColor("#5e22e8"), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The second spinner and both labels exist in every dropdown row and are shown or hidden on
     * each bind by the answer-group count.
     */
    public class DropDownHolder extends RecyclerView.ViewHolder {

        private TextView question;
        private Spinner spinner;
        private Spinner spinner2;
        private TextView spinnerName1;
        private TextView spinnerName2;


        public DropDownHolder(View view) {
            super(view);
            this.question = view.findViewById(R.id.textView);
            this.spinner = view.findViewById(R.id.spinner);
            this.spinner2 = view.findViewById(R.id.spinner2);
            this.spinnerName1 = view.findViewById(R.id.spinnerName1);
            this.spinnerName2 = view.findViewById(R.id.spinnerName2);
        }
    }


    /**
     * Holds a nested list whose layout manager and adapter are replaced on every bind.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private TextView question;


        public RecyclerViewHolder(View view) {
            super(view);
            this.recyclerView = view.findViewById(R.id.recyclerView);
            this.question = view.findViewById(R.id.question);
        }
    }

    /**
     * Its listeners are attached once in the constructor, not per bind, so they look up the row
     * with getAdapterPosition when each event happens.
     */
    public class TextField extends RecyclerView.ViewHolder{
        private TextView question;
        private EditText editText;

        public TextField(View view){
            super(view);
            question = view.findViewById(R.id.textView);
            editText = view.findViewById(R.id.editText);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    // 6 is the IME Done action: it hides the keyboard, clears focus and notifies
                    // the listener. Returning false leaves the event to the default handling as
                    // well.
                    if (i == 6) {
                        InputMethodManager imm = (InputMethodManager)textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        editText.clearFocus();
                        listener.loseFocus();
                    }
                    return false;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Empty text is never written, so clearing the field leaves the previous value
                    // in the model. Non-empty text is stored URL-encoded, which the bind step
                    // reverses.
                    if(charSequence.length() != 0) {

                        try {
                            questionsAndAnswersChatModel.get(TextField.this.getAdapterPosition()).setValue(URLEncoder.encode(charSequence.toString(),"UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            questionsAndAnswersChatModel.get(TextField.this.getAdapterPosition()).setValue(charSequence.toString());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    /**
     * Replaces the list reference without notifying the view, so the caller must trigger a redraw
     * itself.
     */
    public void setNewList(ArrayList<QuestionsAndAnswersChatModel> questionsAndAnswersChatModel) {
        this.questionsAndAnswersChatModel = questionsAndAnswersChatModel;
    }

    /**
     * Replaces the list reference and redraws every row from it.
     */
    public void updateList(List<QuestionsAndAnswersChatModel> questionsAndAnswersChatModel) {
        this.questionsAndAnswersChatModel = questionsAndAnswersChatModel;
        notifyDataSetChanged();
    }

    /**
     * Keeps only the first two questions as a view backed by the previous list; a list shorter
     * than two makes subList throw IndexOutOfBoundsException.
     */
    public void sublist() {
        this.questionsAndAnswersChatModel = questionsAndAnswersChatModel.subList(0, 2);
        notifyDataSetChanged();
    }
}
