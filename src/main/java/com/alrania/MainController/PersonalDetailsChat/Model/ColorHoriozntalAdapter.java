/*
 * Fills a RecyclerView with colour swatches, one card per entry in the question's colour list.
 * Each entry's hex code is parsed and used as that card's background.
 */
package com.alrania.MainController.PersonalDetailsChat.Model;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrania.R;

public class ColorHoriozntalAdapter extends RecyclerView.Adapter<ColorHoriozntalAdapter.ColorViewHolder>{

    QuestionAndAnswersList item;



    public ColorHoriozntalAdapter(QuestionAndAnswersList item) {
        this.item = item;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.personal_detial_fab,parent,false));

    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for text it cannot parse.
        int clr= android.graphics.Color.parseColor(item.getColors().get(position).getHexCode());

        holder.color.setCardBackgroundColor(clr);
    }

    @Override
    public int getItemCount() {
        // Any exception, including a null colour list, is reported as zero items, so nothing is
        // bound.
        try {
            return item.getColors().size();
        }catch (Exception e){
            return 0;
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder{

    /**
     * Looked up once per holder in the constructor, so binding only has to recolour it.
     */
    private CardView color;

        public ColorViewHolder(View itemView) {
            super(itemView);
            color=itemView.findViewById(R.id.item_color);
        }
    }
}
