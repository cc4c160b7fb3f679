/*
 * Binds a list of comments to rows that show the commenter's avatar, date, name and text, and
 * turns @mentions and #hashtags in the text into tappable spans. onBindViewHolder picks a display
 * name from several optional fields and URL-decodes it. It then passes the raw comment text to
 * setTags, which decodes it again and builds the spans. Taps on the name, avatar, report button
 * and any span go to the listener given at construction, together with the row position, and the
 * listener decides what each tap does. The list is held by reference and replaced through setList.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.Comments;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.RecyclerViewClickListener;
import com.alrania.AlraniaModel.AlraniaComment;
import com.alrania.GlideApp;
import com.alrania.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder> {
    /**
     * Backing list, held by reference; getItemCount reads its size directly, so it must not be
     * null.
     */
    private List<AlraniaComment> arrayList;
    /**
     * Receives view taps and span taps; the view handlers and the mention span check it for null
     * before calling.
     */
    private RecyclerViewClickListener listener;

    CommentsAdapter(List<AlraniaComment> list, RecyclerViewClickListener listener) {
        this.arrayList = list;
        this.listener = listener;
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself;
        // passing the parent still resolves the layout params against it.
        return new CommentsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_layout_, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentsViewHolder holder, final int position) {
        try {
            try {
                // Loads the avatar with rounded corners of radius 8 and no margin, showing the
                // placeholder until it arrives. An IllegalArgumentException from Glide is caught
                // here so the text fields below are still bound.
                GlideApp.with(holder.userImage.getContext()).load(arrayList.get(position).getUserImage()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0))).placeholder(R.drawable.ic_alrania_user_profile_placeholder).into(holder.userImage);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            holder.date.setText(this.arrayList.get(position).getCreated());
            // Reset to VISIBLE first because a recycled holder may still be GONE from an earlier
            // row that had no name.
            holder.userName.setVisibility(View.VISIBLE);
            // Fallback order is user name, then first name (plus last name if present), then
            // business name; with none of them, the name view is hidden. E.g. an empty user name
            // with first "Ann" and last "Lee" shows "Ann Lee".
            if (this.arrayList.get(position).getUserName() == null || this.arrayList.get(position).getUserName().isEmpty()) {
                if (this.arrayList.get(position).getFirstName() == null || this.arrayList.get(position).getFirstName().isEmpty()) {
                    if (this.arrayList.get(position).getBusiness_name() == null || this.arrayList.get(position).getBusiness_name().isEmpty()) {
                        holder.userName.setVisibility(View.GONE);
                    } else {
                        holder.userName.setText(URLDecoder.decode(this.arrayList.get(position).getBusiness_name(), "UTF-8"));
                    }
                } else {
                    // The first name alone is set first and overwritten when a last name exists;
                    // in that case both parts are decoded together as one string.
                    holder.userName.setText(URLDecoder.decode(this.arrayList.get(position).getFirstName(), "UTF-8"));
                    if (this.arrayList.get(position).getLastName() != null && !this.arrayList.get(position).getLastName().isEmpty()) {
                        holder.userName.setText(URLDecoder.decode(this.arrayList.get(position).getFirstName() + " " + this.arrayList.get(position).getLastName(), "UTF-8"));
                    }
                }
            } else {
                holder.userName.setText(URLDecoder.decode(this.arrayList.get(position).getUserName(), "UTF-8"));
            }
            // An empty comment hides the text view and returns early, so no spans are built.
            if (this.arrayList.get(position).getComment() == null || this.arrayList.get(position).getComment().isEmpty()) {
                holder.comment.setVisibility(View.GONE);
                return;
            }
            // Reset to VISIBLE for the same recycling reason as the name view.
            holder.comment.setVisibility(View.VISIBLE);
            try {
                // setTags decodes the text itself, so the raw value is passed.
                setTags(holder.comment, this.arrayList.get(position).getComment(), position);
            } catch (Exception e2) {
                e2.printStackTrace();
                setTags(holder.comment, this.arrayList.get(position).getComment(), position);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e3) {
            e3.printStackTrace();
        }
    }

    private void setTags(TextView pTextView, String pTagString, final int pos) {
        final TextView textView = pTextView;
        String str = pTagString;
        try {
            // If decoding fails, the raw string is used as is.
            str = URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null or empty text leaves the view's previous text and movement method unchanged.
        if (str != null && !str.isEmpty()) {
            SpannableString string = new SpannableString(str);
            int nonMatchingStart = -1;
            for (int c_indx = 0; c_indx < str.length(); c_indx++) {
                //start matching string by '@'
                if (str.charAt(c_indx) == '@') {
                    // Each '@' opens or reopens a tag; -1 means no tag is open.
                    nonMatchingStart = c_indx;
                } else if ((str.charAt(c_indx) == ' ' || c_indx == str.length() - 1) && nonMatchingStart != -1) {
                    int s_indx = nonMatchingStart;
                    // At the last character the end is one past it, so that character is included;
                    // at a space, the space itself is left out.
                    int e_indx = c_indx == str.length() - 1 ? c_indx + 1 : c_indx;

                    final String tag = str.substring(s_indx, e_indx);
                    string.setSpan(new ClickableSpan() {
                        public void onClick(View textView) {

                            // Reports the tag text with true, marking it as a mention; the hashtag
                            // pass reports false.
                            if (listener != null)

                                listener.onSpanClicked(pos, tag, true);

                        }

                        // Spans are drawn in the app's background color, without the default link
                        // underline.
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(textView.getContext().getResources().getColor(R.color.alrania_background));
                            ds.setUnderlineText(false);
                        }
                    }, s_indx, e_indx, 33);
                    // Closes the tag so later spaces add no spans until another '@' appears.
                    nonMatchingStart = -1;
                }
            }
            int s_indx2 = -1;
            // Same scan for '#'. Because the passes are independent, a '#' inside an open mention
            // does not end it: "@a#b c" gets both "@a#b" and "#b".
            for (int c_indx2 = 0; c_indx2 < str.length(); c_indx2++) {
                if (str.charAt(c_indx2) == '#') {
                    s_indx2 = c_indx2;
                } else if ((str.charAt(c_indx2) == ' ' || c_indx2 == str.length() - 1) && s_indx2 != -1) {
                    int e_indx2 = c_indx2 == str.length() - 1 ? c_indx2 + 1 : c_indx2;
                    final String tag2 = str.substring(s_indx2, e_indx2);
                    string.setSpan(new ClickableSpan() {
                        public void onClick(View textView) {

                            listener.onSpanClicked(pos, tag2, false);

                        }

                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(textView.getContext().getResources().getColor(R.color.alrania_background));
                            ds.setUnderlineText(false);
                        }
                    }, s_indx2, e_indx2, 33);
                    s_indx2 = -1;
                }
            }
            // LinkMovementMethod routes taps on the text to the ClickableSpan onClick handlers;
            // without it the spans are drawn but do not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(string);
        }
    }

    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    /**
     * Replaces the held list and rebinds every row, with no per-item change computed.
     */
    public void setList(List<AlraniaComment> yourList) {
        this.arrayList = yourList;
        this.notifyDataSetChanged();
    }

    /**
     * Holds one row's views and wires each clickable one to the adapter's current listener.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) has set itemView, so these lookups work
         * outside the constructor body.
         */
        ImageButton extraReport = ((ImageButton) this.itemView.findViewById(R.id.extraReport));
        TextView comment;
        TextView date = ((TextView) this.itemView.findViewById(R.id.date));
        ImageView userImage;
        TextView userName;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            this.userImage = (ImageView) itemView.findViewById(R.id.userimage);
            this.userName = (TextView) itemView.findViewById(R.id.username);
            this.comment = (TextView) itemView.findViewById(R.id.comment2);
            this.userName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (CommentsAdapter.this.listener != null) {
                        // The listener is read from the adapter at tap time and tells the three
                        // taps apart by the view passed. getAdapterPosition can be
                        // RecyclerView.NO_POSITION while updates are pending.
                        CommentsAdapter.this.listener.onViewClicked(view, CommentsViewHolder.this.getAdapterPosition());
                    }
                }
            });
            this.userImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (CommentsAdapter.this.listener != null) {
                        CommentsAdapter.this.listener.onViewClicked(view, CommentsViewHolder.this.getAdapterPosition());
                    }
                }
            });
            this.extraReport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (CommentsAdapter.this.listener != null) {
                        CommentsAdapter.this.listener.onViewClicked(view, CommentsViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }
}
