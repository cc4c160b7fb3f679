/*
 * Renders the answer choices of one chat question as one of five row kinds: text, image, checkbox,
 * drop-down or color. The kind comes from the flags of the current QuestionsAndAnswersChatModel,
 * checked in that order. updateAnswers installs the model and sizes the per-row state arrays that
 * binding reads and user input writes. Callers read the results back through getCheckBoxList,
 * getDropDownList and returnObject. Text and image taps go to the RecyclerViewClickListener, while
 * image flags and color visibility are written straight into the model.
 */
package com.alrania.MainController.PersonalDetailsChat;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.GlideApp;
import com.alrania.MainController.PersonalDetailsChat.Model.Answers;
import com.alrania.MainController.PersonalDetailsChat.Model.Color;
import com.alrania.MainController.PersonalDetailsChat.Model.Image;
import com.alrania.MainController.PersonalDetailsChat.Model.QuestionsAndAnswersChatModel;
import com.alrania.R;

import java.util.Arrays;

public class HorizontalChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private QuestionsAndAnswersChatModel questionsAndAnswersChatModel;
    /**
     * Holds one checked state per answer of the first Answers entry; updateAnswers creates it and
     * each checkbox listener writes its own row.
     */
    private boolean checkBoxList[];
    /**
     * Sized like checkBoxList and filled with true by updateAnswers.
     */
    private boolean checkBoxListBoolean[];
    /**
     * Holds one chosen option text per Answers entry; each starts as "" and is replaced when the
     * user picks in that row's spinner.
     */
    private String dropDownList[];
    /**
     * Set by updateAnswers and passed unchanged to every listener callback.
     */
    private boolean isHeader;
    private RecyclerViewClickListener listener;
    /**
     * Prefix joined in front of each image url before loading.
     */
    private String imgPath;

    /**
     * Returns the array itself, so the caller sees later checkbox toggles without calling again.
     */
    public boolean[] getCheckBoxList() {
        return checkBoxList;
    }

    /**
     * The state arrays are not created here; updateAnswers must run before checkbox or drop-down
     * rows are bound.
     */
    public HorizontalChatAdapter(QuestionsAndAnswersChatModel questionsAndAnswersChatModel, RecyclerViewClickListener listener, String imgPath) {
        this.questionsAndAnswersChatModel = questionsAndAnswersChatModel;
        this.listener = listener;
        this.imgPath = imgPath;
    }

    /**
     * checkBoxList exists only after updateAnswers has run with a checkbox model. Before
     * that, Arrays.fill throws NullPointerException.
     */
    public void changeCheckboxes() {
        // Each checkbox is rebound from checkBoxList, so every visible box shows as checked.
        Arrays.fill(checkBoxList, true);
        notifyDataSetChanged();
    }

    public class CheckBoxHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public CheckBoxHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Holds an image and a selection marker that is shown when the row's image flag is true.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView item_color_selected;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
            item_color_selected = (ImageView) itemView.findViewById(R.id.item_color_selected);
        }
    }

    /**
     * A tap reports the answer text at the holder's position when it is clicked, together with the
     * model's JSON object name and isHeader.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextViewHolder(View itemView, final RecyclerViewClickListener listener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().get(getAdapterPosition()), questionsAndAnswersChatModel.getJsonObejectName(), isHeader);
                    }
                }
            });
        }
    }

    public class DropDownHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private Spinner spinner;

        public DropDownHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            spinner = (Spinner) itemView.findViewById(R.id.spinner);
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private CardView color;
        private CardView selected;

        public ColorViewHolder(View itemView) {
            super(itemView);
            color = (CardView) itemView.findViewById(R.id.item_color);
            selected = (CardView) itemView.findViewById(R.id.item_color_selected);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These values match getItemViewType: 0 text, 1 image, 2 checkbox, 3 drop-down, 4 color.
        switch (viewType) {
            case 0:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_chat_answer_textview, parent, false), listener);
            case 1:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outer_chat, parent, false));
            case 2:
                return new CheckBoxHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_chat_answer_checkbox, parent, false));
            case 3:
                return new DropDownHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_chat, parent, false));
            case 4:
                return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_detial_fab, parent, false));
            default:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(-1, parent, false), listener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final int itemViewType = holder.getItemViewType();

        switch (itemViewType) {
            case 0:
                ((TextViewHolder) holder).textView.setText(questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().get(position));
                break;
            case 1:
                final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                GlideApp.with(imageViewHolder.image.getContext()).load(imgPath + questionsAndAnswersChatModel.getImages().get(position).getUrl()).placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).into(imageViewHolder.image);
                // The flags list runs parallel to the images list, so entry i says whether image i
                // is marked as selected.
                Boolean aBoolean = questionsAndAnswersChatModel.getImagesFlag().get(position);
                if (aBoolean) {
                    imageViewHolder.item_color_selected.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.item_color_selected.setVisibility(View.GONE);
                }
                imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener, a tap neither toggles the flag nor reports anything.
                        if (listener != null) {
                            // In multi-select mode the tap flips this row's flag and shows or
                            // hides its marker at once; in single-select mode the flag and marker
                            // are left unchanged here.
                            if (!questionsAndAnswersChatModel.getSingle()) {
                                questionsAndAnswersChatModel.getImagesFlag().set(imageViewHolder.getAdapterPosition(), !questionsAndAnswersChatModel.getImagesFlag().get(imageViewHolder.getAdapterPosition()));
                                if (questionsAndAnswersChatModel.getImagesFlag().get(imageViewHolder.getAdapterPosition())) {
                                    imageViewHolder.item_color_selected.setVisibility(View.VISIBLE);
                                } else {
                                    imageViewHolder.item_color_selected.setVisibility(View.GONE);
                                }
                            }
                            // The url and name come from the position captured at bind time, and
                            // the single flag tells the listener which mode applies.
                            listener.onImageViewClicked(v, questionsAndAnswersChatModel.getImages().get(position).getUrl(), questionsAndAnswersChatModel.getImages().get(position).getName(), questionsAndAnswersChatModel.getJsonObejectName(), isHeader, questionsAndAnswersChatModel.getSingle());
                        }
                    }
                });
                break;
            case 2:
                boolean isCheckBoxVisible[] = new boolean[1];
                isCheckBoxVisible[0] = true;
                // Detach the listener of a recycled holder so it does not write into another position
                ((CheckBoxHolder) holder).checkBox.setOnCheckedChangeListener(null);
                ((CheckBoxHolder) holder).checkBox.setChecked(checkBoxList[position]);
                ((CheckBoxHolder) holder).checkBox.setText(questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().get(position));
                ((CheckBoxHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            // The write uses the bind-time position, which stays correct because
                            // each bind replaces the listener. Any exception, such as an index
                            // past the array's end, is printed and that state is dropped.
                            checkBoxList[position] = isChecked;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
            case 3:
                DropDownHolder dropDownHolder = (DropDownHolder) holder;
                // A one-element array lets the anonymous listener change a flag that it has to
                // capture as final.
                final boolean isFirstTime[] = new boolean[1];
                isFirstTime[0] = true;
                // Each Answers entry is its own drop-down row: its answer list fills the spinner
                // and its name becomes the label.
                ArrayAdapter dataAdapter = new ArrayAdapter(dropDownHolder.spinner.getContext(), R.layout.simple_spinner_item, questionsAndAnswersChatModel.getAnswers().get(position).getQuestionAnswers());
                dropDownHolder.spinner.setAdapter(dataAdapter);
                dropDownHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Ignore the initial selection event fired when the spinner is set up
                        if (isFirstTime[0]) {
                            isFirstTime[0] = false;
                            return;
                        }
                        // Stores the option text, not its index, so the bind below can look it up
                        // again with indexOf.
                        dropDownList[position] = questionsAndAnswersChatModel.getAnswers().get(position).getQuestionAnswers().get(pos);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                dropDownHolder.textView.setText(questionsAndAnswersChatModel.getAnswers().get(position).getName());
                // Each bind shows the choice kept in dropDownList again, or the first option when
                // no choice is kept.
                int selectedIndex = dropDownList != null ? questionsAndAnswersChatModel.getAnswers().get(position).getQuestionAnswers().indexOf(dropDownList[position]) : -1;
                // A kept choice "Blue" at index 2 selects 2, while a kept "" that matches no
                // option gives -1, which is raised to 0.
                dropDownHolder.spinner.setSelection(Math.max(0, selectedIndex));
                break;
            case 4:
                final ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
                // Color.parseColor accepts forms such as "#FF0000" and throws
                // IllegalArgumentException on a string it cannot parse.
                String sColor = questionsAndAnswersChatModel.getColors().get(position).getHexCode();
                int color = android.graphics.Color.parseColor(sColor);
                colorViewHolder.color.setCardBackgroundColor(color);
                // The Color entry's visible flag decides whether the selection card is shown.
                if (questionsAndAnswersChatModel.getColors().get(position).isVisible()) {
                    colorViewHolder.selected.setVisibility(View.VISIBLE);
                } else {
                    colorViewHolder.selected.setVisibility(View.GONE);
                }
                colorViewHolder.color.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap flips this color's flag and its marker. The marker becomes
                        // INVISIBLE here but GONE on bind, so a later rebind may collapse its
                        // space.
                        if (!questionsAndAnswersChatModel.getColors().get(position).isVisible()) {
                            colorViewHolder.selected.setVisibility(View.VISIBLE);
                            questionsAndAnswersChatModel.getColors().get(position).setVisible(true);
                        } else {
                            colorViewHolder.selected.setVisibility(View.INVISIBLE);
                            questionsAndAnswersChatModel.getColors().get(position).setVisible(false);
                        }
                        // Only when single is non-null and true are all other colors cleared and
                        // every row rebound to hide their markers. With A selected, tapping C
                        // leaves C set and A cleared. Otherwise only the tapped row changes.
                        if (questionsAndAnswersChatModel.getSingle() != null) {
                            if (questionsAndAnswersChatModel.getSingle()) {
                                for (int i = 0; i < questionsAndAnswersChatModel.getColors().size(); i++) {
                                    if (i != position) {
                                        questionsAndAnswersChatModel.getColors().get(i).setVisible(false);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

        }
    }

    /**
     * Returns the live model, including the image flags and color visibility changed by taps.
     */
    public QuestionsAndAnswersChatModel returnObject() {
        return questionsAndAnswersChatModel;
    }

    @Override
    public int getItemCount() {
        // An isText of null gives zero rows. Any exception also yields zero, such as a null model
        // or a null later flag failing to unbox.
        try {
            if (questionsAndAnswersChatModel.getIsText() == null) {
                return 0;
            } else {
                if (questionsAndAnswersChatModel.getIsText()) {
                    // Text and checkbox rows count the answers of the first entry, while drop-down
                    // rows count the entries themselves.
                    return questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size();
                } else if (questionsAndAnswersChatModel.getIsImage()) {
                    return questionsAndAnswersChatModel.getImages().size();
                } else if (questionsAndAnswersChatModel.getIsCheckBox()) {
                    return questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size();
                } else if (questionsAndAnswersChatModel.getIsDropDown()) {
                    return questionsAndAnswersChatModel.getAnswers().size();
                } else if (questionsAndAnswersChatModel.getIsColor()) {
                    return questionsAndAnswersChatModel.getColors().size();
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (questionsAndAnswersChatModel == null) {
            return 6;
        } else {
            // Uses the same flag order as getItemCount, so each row's type matches the kind that
            // was counted.
            if (questionsAndAnswersChatModel.getIsText()) {
                return 0;
            } else if (questionsAndAnswersChatModel.getIsImage()) {
                return 1;
            } else if (questionsAndAnswersChatModel.getIsCheckBox()) {
                return 2;
            } else if (questionsAndAnswersChatModel.getIsDropDown()) {
                return 3;
            } else if (questionsAndAnswersChatModel.getIsColor()) {
                return 4;
            } else {
                return 43;
            }
        }
    }

    /**
     * Replaces the model and header flag, then builds fresh state for the new kind. Arrays of
     * other kinds remain from earlier models. If an exception occurs, it is printed and the model
     * is still installed and the list refreshed.
     */
    public void updateAnswers(QuestionsAndAnswersChatModel questionsAndAnswersChatModel, boolean isHeader) {
        this.questionsAndAnswersChatModel = questionsAndAnswersChatModel;
        this.isHeader = isHeader;
        try {
            // The null check keeps a missing flag from failing on unboxing.
            if (questionsAndAnswersChatModel.getIsCheckBox() != null && questionsAndAnswersChatModel.getIsCheckBox()) {
                // Java starts every entry false, so four answers give four unchecked boxes.
                checkBoxList = new boolean[questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size()];
                checkBoxListBoolean = new boolean[questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size()];
                Arrays.fill(checkBoxListBoolean, true);
            } else if (questionsAndAnswersChatModel.getIsDropDown() != null && questionsAndAnswersChatModel.getIsDropDown()) {
                dropDownList = new String[questionsAndAnswersChatModel.getAnswers().size()];
                for (int i = 0; i < dropDownList.length; i++) {
                    // Unless an option is itself empty, indexOf finds no match for "" and the row
                    // shows its first option.
                    dropDownList[i] = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        notifyDataSetChanged();
    }

    /**
     * Returns the array itself; a row keeps "" until its spinner fires a selection after the
     * initial one.
     */
    public String[] getDropDownList() {
        return dropDownList;
    }
}
