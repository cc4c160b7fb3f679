/*
 * Binds a list of question-and-answer chat items to rows of a RecyclerView, picking each row's
 * layout from the item's own type number. getItemViewType returns that number, onCreateViewHolder
 * maps it to one of five holder classes, and onBindViewHolder fills the holder from the item's
 * text or url. Relative image names are prefixed with imgPath. The list is held by reference and
 * text rows rewrite their items in place, so the caller and the adapter share the same item
 * objects. setList triggers a full refresh and updateList a refresh of the last row.
 */
package com.alrania.MainController.PersonalDetailsChat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alrania.GlideApp;
import com.alrania.MainController.PersonalDetailsChat.Model.ColorHoriozntalAdapter;
import com.alrania.MainController.PersonalDetailsChat.Model.QuestionAndAnswersList;
import com.alrania.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.tajchert.waitingdots.DotsTextView;

public class VerticalChatAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<QuestionAndAnswersList> list;
    private String firstName;
    /**
     * Base prefix joined to relative image names for types 2 and 6, and handed to the photos
     * adapter for type 4.
     */
    private String imgPath;
    private RecyclerViewClickListener listener;
    private int lastAnimatedPosition = -1;

    public VerticalChatAdapter(ArrayList<QuestionAndAnswersList> list, String firstName, String imgPath, RecyclerViewClickListener listener, Context context) {
        this.list = list;
        this.firstName = firstName;
        this.imgPath = imgPath;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0 and 1 share ViewHolder with different layouts, 2 and 3 share ImageViewHolder and
        // differ only in binding, and 4 and 5 share RecyclerViewHolder with different layouts.
        // Type 6 is ImageHolder and type 10 the typing-dots row.
        switch (viewType){
            case 0:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_incoming_chat, parent, false));
            case 1:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_outcoming_chat, parent, false));
            case 2:
            case 3:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_chat_image, parent, false));
            case 4:
                return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_horizontal,parent,false));
            case 5:
                return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_recyclerview_horizontal,parent,false));
            case 6:
                return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_draw,parent,false));
            case 10:
                return new DotsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_details_layout_dots,parent,false));
        }
        RecyclerView.ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(-1, parent, false));

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type equals getType() of the item at this position, so each cast below
        // matches the class created for that type.
        switch (holder.getItemViewType()){
            case 0:
            case 1:
                ViewHolder vh = ((ViewHolder) holder);
                // Visibility is decided on the raw text, before the name placeholder is
                // substituted.
                if (list.get(position).getText().isEmpty()) {
                    vh.mMessageView.setVisibility(View.GONE);
                } else {
                    vh.mMessageView.setVisibility(View.VISIBLE);
                }
                // The placeholder is replaced with firstName and written back into the item, so
                // later binds find nothing to replace. For example, "Hi !>.<!" with firstName Sam
                // is stored as "Hi Sam".
                if(list.get(position).getText().contains("!>.<!")){
                    list.get(position).setText(list.get(position).getText().replace("!>.<!", firstName));
                }
                // The text is treated as URL-encoded UTF-8, so "%20" and "+" show as spaces. If
                // decoding throws, for example on a stray "%", the undecoded text is shown
                // instead.
                try {
                    String text = URLDecoder.decode(list.get(position).getText(), "UTF-8");
                    (vh).mMessageView.setText(text);
                } catch (Exception e) {
                    (vh).mMessageView.setText(list.get(position).getText());
                }
                break;
            case 2:
                ImageViewHolder holder3 = (ImageViewHolder)holder;
                // For type 2 the text is an image name relative to imgPath. A null text clears any
                // Glide load on this reused view so it does not keep a previous row's image.
                if(list.get(position).getText()!=null) {
                    GlideApp.with(context)
                            .load(imgPath + list.get(position).getText())
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(false)
                            .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                            .into( holder3.image);
                } else {
                    GlideApp.with(context).clear(holder3.image);
                }
                break;
            case 3:
                ImageViewHolder holder2 = (ImageViewHolder)holder;
                if(list.get(position).getText()!=null) {
                    // For type 3 the text is the image itself in Base64. A null text clears the
                    // bitmap a recycled row may still hold.
                    byte[] decodedString = Base64.decode(list.get(position).getText(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    holder2.image.setImageBitmap(decodedByte);
                } else {
                    holder2.image.setImageBitmap(null);
                }
                break;
            case 4:
                try {
                    RecyclerViewHolder holder1 = (RecyclerViewHolder)holder;
                    // A new horizontal layout manager and a new adapter are attached on every
                    // bind.
                    holder1.recyclerView.setLayoutManager(new LinearLayoutManager(holder1.recyclerView.getContext(),LinearLayoutManager.HORIZONTAL, false));
                    String urlList = list.get(position).getText();
                    // The text is split on commas with surrounding whitespace dropped, so "a.jpg ,
                    // b.jpg" gives two names. Any exception in this block, such as one from a null
                    // text, is printed and the row is left as it was.
                    List<String> picurls = Arrays.asList(urlList.split("\\s*,\\s*"));
                    HoriozntalPhotosAdapter adapter = new HoriozntalPhotosAdapter(picurls,imgPath,context);
                    holder1.recyclerView.setAdapter(adapter);
                }catch (Exception  e){ e.printStackTrace(); }
                break;
            case 5:
                RecyclerViewHolder recyclerViewholder = (RecyclerViewHolder)holder;
                recyclerViewholder.recyclerView.setLayoutManager(new LinearLayoutManager(recyclerViewholder.recyclerView.getContext(),LinearLayoutManager.HORIZONTAL, false));
                // The colour adapter receives the whole item rather than only its text.
                ColorHoriozntalAdapter adapter  = new ColorHoriozntalAdapter(list.get(position));
                recyclerViewholder.recyclerView.setAdapter(adapter);
                break;
            case 6:
                ImageHolder imageholder = (ImageHolder) holder;
                // The caption is always set. The image and the click listener are set only when
                // the item has a url; otherwise both are cleared, so a recycled row keeps neither
                // the old picture nor the old click target.
                imageholder.text.setText(list.get(position).getText());
                 if (list.get(position).getUrl()!=null) {
                imageholder.setImageByURL(imgPath + list.get(position).getUrl());
                imageholder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onViewClicked(view, imgPath+list.get(position).getUrl());

                    }
                });
            } else {
                imageholder.setImageByURL(null);
                imageholder.image.setOnClickListener(null);
            }
                break;
            case 10:  //dots
                try {
                    DotsViewHolder dotsViewHolder = (DotsViewHolder) holder;
                    // Restarts the dots animation each time the row is bound; failures are only
                    // printed.
                    dotsViewHolder.dotsTextView.start();
                }catch (Exception e){e.printStackTrace();}
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof ViewHolder) {
                ViewHolder vh = ((ViewHolder) holder);
            }
        }catch (Exception e){e.printStackTrace();}
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because it is dereferenced here and in getItemViewType.
        return list.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mMessageView;

        public ViewHolder(View view) {
            super(view);
            mMessageView = (TextView) view.findViewById(R.id.message);
        }
    }
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        public ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageView);
        }
    }
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        public RecyclerViewHolder(View view) {
            super(view);
            recyclerView =  view.findViewById(R.id.horizontalRecyclerView);
        }
    }
    public class DotsViewHolder extends RecyclerView.ViewHolder{

        private DotsTextView dotsTextView;
        public DotsViewHolder(View view){
            super(view);
            dotsTextView = (DotsTextView)view.findViewById(R.id.dots);
        }
    }
    public class ImageHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private SimpleDraweeView image;
        public ImageHolder(View view) {
            super(view);
            text =  view.findViewById(R.id.text);
            image = (SimpleDraweeView) view.findViewById(R.id.imageView);
        }
        /**
         * Returns quietly if the layout has no imageView; the null url from onBindViewHolder is
         * passed straight to setImageURI.
         */
        public void setImageByURL(String url) {
            if (image == null) return;
            image.setImageURI (url);
        }
    }
    /**
     * Swaps in the caller's list by reference and redraws every row, which suits replacements of
     * any size.
     */
    public void setList(ArrayList<QuestionAndAnswersList> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * Only the last position is rebound. For example, with 5 items only position 4 is refreshed,
     * so changes to other rows are not announced to the RecyclerView.
     */
    public void updateList(ArrayList<QuestionAndAnswersList> list) {
        this.list = list;
        notifyItemChanged(this.list.size()-1);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is returned unchanged; the values onCreateViewHolder handles are 0 to 6
        // and 10.
        return list.get(position).getType();
    }
}
