/*
 * Finds the four views of one subscription product's row once, when the holder is created. Binding
 * code then sets price, type, discount and the subscribe button through these public fields
 * instead of looking them up for each bind.
 */
package net.dravafen.papertrell.bookshelf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * The views of one product of the subscription grid (layout subscription_listviewitems).
 */
public class SubsMenuItemViewHolder extends RecyclerView.ViewHolder {

	public PTextView tvSubsPrice;
	public PTextView tvSubsType;
	public TextView tvDiscount;
	public PButton btnSubscribe;

	public SubsMenuItemViewHolder(View itemView) {
		super(itemView);
		tvSubsPrice = itemView.findViewById(R.id.tvSubsPrice);
		tvSubsType = itemView.findViewById(R.id.tvSubsType);
		tvDiscount = itemView.findViewById(R.id.tvDiscount);
		btnSubscribe = itemView.findViewById(R.id.btnSubscribe);
	}
}
