/*
 * Renders one RecyclerView list that mixes product tags and comments, choosing a layout for each
 * row from the item's runtime type. Tag rows show the product type, the brand with its category,
 * the price and a want-it button, and each of these is hidden when its data is empty. Comment rows
 * show an avatar, the date, a decoded display name and the comment text, in which mentions and
 * hashtags become clickable spans. Every tap, whether on a row view or on a span, goes to the
 * single listener with the row position, and setList replaces the whole list.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.alrania.AlraniaModel.AlraniaComment;
import com.alrania.AlraniaModel.AlraniaTag;
import com.alrania.GlideApp;
import com.alrania.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Mixes product tags and comments in one list; the list may hold only AlraniaTag and AlraniaComment
 * objects.
 */
public class CommentAndTagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * getItemCount reads its size directly, so it must be set before the RecyclerView asks for
     * rows.
     */
    private ArrayList<Object> arrayList;
    private RecyclerViewClickListener listener;

    CommentAndTagsAdapter(ArrayList<Object> arrayList, RecyclerViewClickListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 builds a tag row and 1 builds a comment row; any other value also falls back
        // to a comment row.
        switch (viewType) {
            case 0:
                return new TagsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item_layout_, parent, false));
            case 1:
                return new CommentsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_layout_, parent, false));
        }

        return new CommentsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_layout_, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a AlraniaTag is treated as a comment and cast to AlraniaComment when
        // bound.
        if (arrayList.get(position) instanceof AlraniaTag) {
            return 0;
        } else
            return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's type, which getItemViewType set from the same position, so each
        // cast below matches its item.
        switch (holder.getItemViewType()) {
            case 0:
                AlraniaTag tags = (AlraniaTag) arrayList.get(position);
                TagsViewHolder holder1 = (TagsViewHolder) holder;
                // Rows are recycled, so every field is made visible first and hidden again only
                // when this item lacks it. Without this reset, a row reused from a sparser tag
                // would stay blank.
                holder1.category.setVisibility(View.VISIBLE);
                holder1.brand.setVisibility(View.VISIBLE);
                holder1.price.setVisibility(View.VISIBLE);
                holder1.wantIt.setVisibility(View.VISIBLE);
                if (tags.getProduct_type() != null && !tags.getProduct_type().isEmpty()) {
                    // A product type t is shown as t..From followed by a space, which leads into
                    // the brand line.
                    holder1.category.setText(tags.getProduct_type() + "..From ");
                } else
                    holder1.category.setVisibility(View.GONE);
                // Brand and category are joined as the brand, a space, then # and the category.
                // For example, brand B with category shoes gives B #shoes, a category alone gives
                // #shoes, and with neither the line is hidden.
                if (tags.getBrand() != null && !tags.getBrand().isEmpty()) {
                    if (tags.getCategory() != null && !tags.getCategory().isEmpty())
                        holder1.brand.setText(tags.getBrand() + " #" + tags.getCategory());
                    else
                        holder1.brand.setText(tags.getBrand());
                } else if (tags.getCategory() != null && !tags.getCategory().isEmpty())
                    holder1.brand.setText("#" + tags.getCategory());
                else
                    holder1.brand.setVisibility(View.GONE);
                if (tags.getPrice() != null && !tags.getPrice().isEmpty())
                    holder1.price.setText(tags.getPrice());
                else holder1.price.setVisibility(View.GONE);
                // Hidden for tags without a website, after being made visible above for recycled
                // rows.
                if (tags.getWebsite() == null || tags.getWebsite().isEmpty())
                    holder1.wantIt.setVisibility(View.GONE);
                break;

            case 1:
                AlraniaComment comment = (AlraniaComment) arrayList.get(position);
                CommentsViewHolder holder2 = (CommentsViewHolder) holder;
                holder2.userName.setVisibility(View.VISIBLE);
                holder2.comment.setVisibility(View.VISIBLE);
                try {
                    try {
                        // Avatar corners are rounded with radius 8 and no margin. A load that
                        // throws IllegalArgumentException is only logged, so the rest of the row
                        // still binds.
                        GlideApp.with(holder2.userImage.getContext())
                                .load(comment.getUserImage())
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                                .into(holder2.userImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    holder2.date.setText(comment.getCreated());
                    // The display name is chosen in this order: the username, then the first name
                    // (with the last name appended after a space when present), then the business
                    // name. For example, first name Ann and last name Lee show Ann Lee. With none
                    // of these the name view is hidden. Each name is URL-decoded, so plus signs
                    // become spaces and percent escapes become characters.
                    if (comment.getUserName() != null && !comment.getUserName().isEmpty()) {
                        holder2.userName.setText(URLDecoder.decode(comment.getUserName(), "UTF-8"));
                    } else if (comment.getFirstName() != null && !comment.getFirstName().isEmpty()) {
                        holder2.userName.setText(URLDecoder.decode(comment.getFirstName(), "UTF-8"));
                        if (comment.getLastName() != null && !comment.getLastName().isEmpty())
                            holder2.userName.setText(URLDecoder.decode(comment.getFirstName() + " " + comment.getLastName(), "UTF-8"));
                    } else if (comment.getBusiness_name() != null && !comment.getBusiness_name().isEmpty())
                        holder2.userName.setText(URLDecoder.decode(comment.getBusiness_name(), "UTF-8"));
                    else holder2.userName.setVisibility(View.GONE);

                    // A null or empty comment hides the text view; otherwise setTags decodes it
                    // and sets it as clickable text.
                    if (comment.getComment() != null && !comment.getComment().isEmpty()) {
                        try {
                            setTags(holder2.comment, comment.getComment(), position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setTags(holder2.comment, comment.getComment(), position);
                        }
                    } else
                        holder2.comment.setVisibility(View.GONE);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    private void setTags(final TextView pTextView, String pTagString, final int pos) {
        try {
            pTagString = URLDecoder.decode(pTagString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pTagString != null && !pTagString.isEmpty()) {
            final SpannableString string = new SpannableString(pTagString);
            int start = -1;
            // In the mention pass, start holds the index of the latest @, or -1 when none is open.
            // A second @ before a space moves the start to it, so only the later mention is
            // marked.
            for (int i = 0; i < pTagString.length(); i++) {
                if (pTagString.charAt(i) == '@') {
                    start = i;
                } else if (pTagString.charAt(i) == ' ' || i == pTagString.length() - 1) {
                    if (start != -1) {
                        if (i == pTagString.length() - 1) {
                            i++; // the mention is the last word, so include its last character
                        }
                        final String tag = pTagString.substring(start, i);
                        string.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    // The true flag tells the listener the tapped text is a user
                                    // mention, and the tag passed includes its leading @.
                                    listener.onSpanClicked(pos, tag, true);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                ds.setColor(pTextView.getContext().getResources().getColor(R.color.alrania_background));
                                ds.setUnderlineText(false); // set to false to remove underline
                            }
                        }, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = -1;
                    }
                }
            }

            int startHash = -1;
            // The hashtag pass repeats the same scan for #, so a word holding both signs, such as
            // @a#b, gets two overlapping spans.
            for (int j = 0; j < pTagString.length(); j++) {
                if (pTagString.charAt(j) == '#') {
                    startHash = j;
                } else if (pTagString.charAt(j) == ' ' || j == pTagString.length() - 1) {
                    if (startHash != -1) {
                        if (j == pTagString.length() - 1) {
                            j++; // the hashtag is the last word, so include its last character
                        }
                        final String tag = pTagString.substring(startHash, j);
                        string.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                /**pass category to listener*/
                                listener.onSpanClicked(pos, tag, false);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                ds.setColor(pTextView.getContext().getResources().getColor(R.color.alrania_background));
                                ds.setUnderlineText(false); // set to false to remove underline
                            }
                        }, startHash, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startHash = -1;
                    }
                }
            }
            // Without LinkMovementMethod the TextView would not route touches to the
            // ClickableSpans.
            pTextView.setMovementMethod(LinkMovementMethod.getInstance());
            pTextView.setText(string);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces the list and redraws every row, so positions given to the listener afterwards refer
     * to the new list.
     */
    public void setList(ArrayList<Object> list) {
        this.arrayList = list;
        notifyDataSetChanged();
    }

    /**
     * A comment row. The report button, the avatar and the name each send their view and the
     * current adapter position to onViewClicked, so the listener tells them apart by the view.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder {


        ImageView userImage;
        TextView date;
        TextView userName;
        TextView comment;
        RelativeLayout root;
        ImageButton extraReport;


        public CommentsViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            userImage = (ImageView) itemView.findViewById(R.id.userimage);
            userName = (TextView) itemView.findViewById(R.id.username);
            comment = (TextView) itemView.findViewById(R.id.comment2);
            root = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            extraReport = itemView.findViewById(R.id.extraReport);
            extraReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClicked(v, getAdapterPosition());
                }
            });
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }

                }
            });

            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }

                }
            });


        }
    }

    /**
     * A tag row, where only the want-it button is clickable; it reports its view and position to
     * onViewClicked.
     */
    public class TagsViewHolder extends RecyclerView.ViewHolder {

        private TextView category;
        private TextView brand;
        private TextView price;
        private Button wantIt;

        public TagsViewHolder(View itemView) {
            super(itemView);
            category = (TextView) itemView.findViewById(R.id.category);
            brand = (TextView) itemView.findViewById(R.id.brand);
            price = (TextView) itemView.findViewById(R.id.price);
            wantIt = (Button) itemView.findViewById(R.id.wantit);
            wantIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onViewClicked(view, getAdapterPosition());

                }
            });
        }

    }
}
