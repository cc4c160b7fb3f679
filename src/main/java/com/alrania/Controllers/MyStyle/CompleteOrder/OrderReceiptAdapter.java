/*
 * Lists the receipt lines of a checkout as rows of a name and a value, both shown as each
 * CheckoutDatum gives them. Rows are inflated with the context passed to the constructor and bound
 * by position. updateList swaps the whole list and redraws it.
 */
package com.alrania.Controllers.MyStyle.CompleteOrder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.AlraniaModel.CheckoutDatum;
import com.alrania.R;

import java.util.List;

public class OrderReceiptAdapter extends RecyclerView.Adapter<OrderReceiptAdapter.OrderReceiptViewHolder> {

    private List<CheckoutDatum> list;
    private Context context;

    public OrderReceiptAdapter(Context context, List<CheckoutDatum> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public OrderReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's; attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new OrderReceiptViewHolder(LayoutInflater.from(context).inflate(R.layout.checkout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderReceiptViewHolder holder, int position) {
        holder.name.setText(list.get(position).getName());
        holder.value.setText(list.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so passing null to updateList empties the receipt.
        return list == null ? 0 : list.size();
    }

    public void updateList(List<CheckoutDatum> list) {
        this.list = list;
        // Every row is rebound, since the new list can differ at any position.
        notifyDataSetChanged();
    }

    public class OrderReceiptViewHolder extends RecyclerView.ViewHolder {

        private TextView value, name;

        public OrderReceiptViewHolder(@NonNull View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
            name = itemView.findViewById(R.id.name);
        }
    }
}
