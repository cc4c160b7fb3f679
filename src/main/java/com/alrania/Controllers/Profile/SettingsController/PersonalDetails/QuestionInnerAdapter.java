/*
 * Renders the choices of one personal-details question as a RecyclerView list and toggles their
 * selection flags in place on the shared QuestionsAndAnswersChatModel. getItemViewType picks a
 * cell kind from the model's isText/isCheckBox, isImage and isColor flags, and getItemCount reads
 * the size of the matching list. A tap flips the tapped choice's flag and clears other flags when
 * the question is single-choice (for text answers, also around a "none" choice). It then calls the
 * InnerListener with the model and the counter given at construction. The host can read the
 * changed model back through returnObject.
 */
package com.alrania.Controllers.Profile.SettingsController.PersonalDetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.GlideApp;
import com.alrania.MainController.PersonalDetailsChat.Model.Answers;
import com.alrania.MainController.PersonalDetailsChat.Model.Color;
import com.alrania.MainController.PersonalDetailsChat.Model.Image;
import com.alrania.MainController.PersonalDetailsChat.Model.QuestionsAndAnswersChatModel;
import com.alrania.R;

import java.util.List;

public class QuestionInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private QuestionsAndAnswersChatModel questionsAndAnswersChatModel;
    private InnerListener listener;
    /**
     * Value handed in by the creator and passed back unchanged with every listener callback.
     */
    private int counter;
    /**
     * Prefix joined in front of each image's url when the image is loaded with Glide.
     */
    private String imgpath;


    public QuestionInnerAdapter(QuestionsAndAnswersChatModel list, InnerListener listener, int count ,
                                String path) {
        questionsAndAnswersChatModel = list;
        this.listener = listener;
        counter = count;
        imgpath = path;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1 and 4 get their own holders; any other type (3, 6 or 43 from getItemViewType)
        // falls back to a text cell, which the default branch of onBindViewHolder leaves unbound.
        switch (viewType) {
            case 0:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_inner_textview,
                                parent, false),  listener );
            case 1:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_chat_answer_imageview,
                        parent, false));

            case 4:
                return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inner_color,
                        parent, false));

            default:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.personal_details_inner_textview, parent, false),  listener );

        }
    }

    /**
     * Linear scan that ignores case, so "None" or "NONE" matches "none"; an empty list gives
     * false.
     */
    private boolean containsCaseInsensitive(String s, List<String> l){
        for (String string : l){
            if (string.equalsIgnoreCase(s)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                final TextViewHolder viewHolder = (TextViewHolder) holder;
                // Text and checkbox answers all live in the first Answers entry: questionAnswers
                // holds the labels and setFlag holds the matching selected flags, index for index.
                viewHolder.textView.setText(questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().get(position));

                // Selected answers are white on the gradient frame and unselected ones grey on the
                // grey frame; the click handler repeats this styling.
                if (questionsAndAnswersChatModel.getAnswers().get(0).getSetFlag().get(position)) {
                    viewHolder.textView.setTextColor(android.graphics.Color.WHITE);
                    viewHolder.textView.setBackgroundResource(R.drawable.gradient_frame);
                } else {
                    viewHolder.textView.setTextColor(android.graphics.Color.GRAY);
                    viewHolder.textView.setBackgroundResource(R.drawable.grey_frame_rectangle);
                }

                viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener, taps do nothing, not even toggling the flag.
                        if (listener != null) {
                            try {
                                // Flips the flag at the holder's current adapter position.
                                questionsAndAnswersChatModel.getAnswers().get(0).getSetFlag().set(viewHolder.getAdapterPosition(),
                                        !questionsAndAnswersChatModel.getAnswers().get(0).getSetFlag().get(viewHolder.getAdapterPosition()));
                                if (questionsAndAnswersChatModel.getAnswers().get(0).getSetFlag().get(viewHolder.getAdapterPosition())) {
                                    viewHolder.textView.setTextColor(android.graphics.Color.WHITE);
                                    viewHolder.textView.setBackgroundResource(R.drawable.gradient_frame);
                                    // && binds tighter than ||, so a "none" label clears the
                                    // others even when single is null. For example, with [Red,
                                    // Blue, None], selecting None leaves only index 2 set, and the
                                    // full refresh repaints the cleared cells.
                                    if (questionsAndAnswersChatModel.getSingle() != null && questionsAndAnswersChatModel.getSingle() ||
                                                questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().get(position).equalsIgnoreCase("none")) {
                                            // single choice or "none" selected: clear every other answer
                                            for (int i = 0; i < questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size(); i++) {
                                                if (i != position) {
                                                    questionsAndAnswersChatModel.getAnswers().get(0).getSetFlag().set(i, false);
                                                }
                                            }
                                            notifyDataSetChanged();
                                    } else if (containsCaseInsensitive("none", questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers())) {
                                        // another answer selected: clear "none"
                                        for (int i = 0; i < questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size(); i++) {
                                             // For example, with [Red, None] and None set, tapping
                                             // Red leaves only Red set.
                                             if (questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().get(i).equalsIgnoreCase("none")){
                                                 questionsAndAnswersChatModel.getAnswers().get(0).getSetFlag().set(i, false);
                                             }
                                        }
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    // Deselecting only restyles this cell; other flags stay as
                                    // they are.
                                    viewHolder.textView.setTextColor(android.graphics.Color.GRAY);
                                    viewHolder.textView.setBackgroundResource(R.drawable.grey_frame_rectangle);
                                }

                                // Called after the flags change, so the listener sees the updated
                                // model.
                                listener.onViewClicked(v, questionsAndAnswersChatModel, counter);

                            } catch (Exception e) {
                                // Any failure, such as an index past the end of setFlag, is only
                                // logged, and the listener is not called.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case 1:
                final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // The image url is imgpath plus the item's url; Glide caches the decoded resource
                // on disk and shows the placeholder while loading.
                GlideApp.with(imageViewHolder.image.getContext()).load(imgpath + questionsAndAnswersChatModel.getImages().get(position).getUrl()).
                        diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.placeholder).into(imageViewHolder.image);

                imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            try {
                                // Image selection flags sit in imagesFlag, parallel to images; the
                                // item_color_selected overlay marks a selected image.
                                questionsAndAnswersChatModel.getImagesFlag().set(imageViewHolder.getAdapterPosition(),
                                        !questionsAndAnswersChatModel.getImagesFlag().get(imageViewHolder.getAdapterPosition()));
                                if (questionsAndAnswersChatModel.getImagesFlag().get(imageViewHolder.getAdapterPosition())) {
                                    imageViewHolder.item_color_selected.setVisibility(View.VISIBLE);
                                } else {
                                    imageViewHolder.item_color_selected.setVisibility(View.GONE);
                                }

                                // On single-choice questions, every other image is deselected
                                // whether this tap selected or deselected, and then the whole list
                                // is redrawn.
                                if (questionsAndAnswersChatModel.getSingle() != null && questionsAndAnswersChatModel.getSingle()) {
                                    for (int i = 0; i < questionsAndAnswersChatModel.getImages().size(); i++) {
                                        if (i != position) {
                                            questionsAndAnswersChatModel.getImagesFlag().set(i, false);
                                        }
                                    }
                                    notifyDataSetChanged();
                                }

                                listener.onImageViewClicked(v, questionsAndAnswersChatModel, counter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // The overlay is set from the flag on each bind, because holders are recycled and
                // may carry the previous item's state.
                if (questionsAndAnswersChatModel.getImagesFlag().get(position)) {
                    imageViewHolder.item_color_selected.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.item_color_selected.setVisibility(View.GONE);
                }
                break;

            case 4:
                final ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
                // parseColor takes strings such as #RRGGBB or #AARRGGBB.
                int color = android.graphics.Color.parseColor(questionsAndAnswersChatModel.getColors().get(position).getHexCode());

                colorViewHolder.textView.setText(questionsAndAnswersChatModel.getColors().get(position).getName());
                colorViewHolder.color.setBackgroundColor(color);

                // A color's visible flag serves as its selected state; the check mark is made
                // INVISIBLE rather than GONE, so it keeps its layout space.
                if (questionsAndAnswersChatModel.getColors().get(position).isVisible()){

                    colorViewHolder.selected.setVisibility(View.VISIBLE);
                }else{

                    colorViewHolder.selected.setVisibility(View.INVISIBLE);
                }

                colorViewHolder.color.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                                // Toggles the check mark and the model flag together.
                                if (!questionsAndAnswersChatModel.getColors().get(position).isVisible()) {
                                    colorViewHolder.selected.setVisibility(View.VISIBLE);
                                    questionsAndAnswersChatModel.getColors().get(position).setVisible(true);
                                } else {
                                    colorViewHolder.selected.setVisibility(View.INVISIBLE);
                                    questionsAndAnswersChatModel.getColors().get(position).setVisible(false);
                                }

                                // On single-choice questions, every other color is cleared, and
                                // then the list is redrawn.
                                if (questionsAndAnswersChatModel.getSingle() != null && questionsAndAnswersChatModel.getSingle()) {
                                    for (int i = 0; i < questionsAndAnswersChatModel.getColors().size(); i++) {
                                        if (i != position) {
                                            questionsAndAnswersChatModel.getColors().get(i).setVisible(false);
                                        }
                                    }
                                    notifyDataSetChanged();
                                }

                                listener.onColorClicked(v, questionsAndAnswersChatModel, counter);
                        }
                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Returns the same model instance that taps edit, so the caller sees the selection changes.
     */
    public QuestionsAndAnswersChatModel returnObject() {
        return questionsAndAnswersChatModel;
    }

    @Override
    public int getItemCount() {
        try {
            // A null isText makes the list empty. Otherwise the flags are checked in the order
            // text, image, checkbox, dropdown, color, and the first true one decides the count.
            if (questionsAndAnswersChatModel.getIsText() == null) {
                return 0;
            } else if (questionsAndAnswersChatModel.getIsText()) {
                return questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size();
            } else if (questionsAndAnswersChatModel.getIsImage()) {
                return questionsAndAnswersChatModel.getImages().size();
            } else if (questionsAndAnswersChatModel.getIsCheckBox()) {
                return questionsAndAnswersChatModel.getAnswers().get(0).getQuestionAnswers().size();
            } else if (questionsAndAnswersChatModel.getIsDropDown()) {
                // For dropdowns, the count is the number of Answers entries, not the number of
                // labels.
                return questionsAndAnswersChatModel.getAnswers().size();
            } else if (questionsAndAnswersChatModel.getIsColor()) {
                return questionsAndAnswersChatModel.getColors().size();
            } else {
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first true flag wins; e.g. isText, isCheckBox and
        // isImage false with isColor true gives 4. Text and checkbox share type 0.
        if (questionsAndAnswersChatModel == null){
            return 6;
        }
        else if (questionsAndAnswersChatModel.getIsText() || questionsAndAnswersChatModel.getIsCheckBox()) {
            return 0;
        } else if (questionsAndAnswersChatModel.getIsImage()) {
            return 1;
        } else if (questionsAndAnswersChatModel.getIsDropDown()) {
            return 3;
        } else if (questionsAndAnswersChatModel.getIsColor()) {
            return 4;
        } else {
            return 43;
        }
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image, item_color_selected ;
        public ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageView);
            item_color_selected = (ImageView) view.findViewById(R.id.item_color_selected);

        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        /**
         * Clicks are wired in onBindViewHolder, not here.
         */
        public TextViewHolder(View itemView, InnerListener listener) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);

        }
    }

    /**
     * Cell with a color swatch, its name, and a check mark shown when the color is selected.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView color, selected;

        public ColorViewHolder(View itemView) {
            super(itemView);
            color = (ImageView) itemView.findViewById(R.id.item_color);
            selected = (ImageView) itemView.findViewById(R.id.item_color_selected);
            textView = (TextView) itemView.findViewById(R.id.textView);
            }


    }

}
