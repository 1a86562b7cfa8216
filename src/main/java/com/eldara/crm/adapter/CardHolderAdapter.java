/*
 * Shows a raw List of CardHolder objects and routes every row tap to the CallBack, which must be
 * set before any row is tapped. The adapter never changes selectedItems itself; it only reads the
 * array to tick boxes. Whoever edits the array returned by getSelectedItems needs a redraw,
 * through setData or setExportMode, before the boxes change.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.CardHolder;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;

/**
 * The cards of the card holder: name, then job title and company. In export mode each row has a
 * box, ticked while the card is among the selected items (keyed by the card's userId).
 */
public class CardHolderAdapter extends BaseAdapter {

	/** A tapped row. */
	public interface CallBack {
		void onItemClick(CardHolder cardHolder);
	}

	private final Context context;
	private List cardHolders;
	private boolean exportMode;
	/**
	 * Entries are keyed by userId rather than row position, so a tick stays with its card when the
	 * list is replaced or reordered.
	 */
	private final SparseArray<CardHolder> selectedItems = new SparseArray<CardHolder>();
	private CallBack callBack;

	public CardHolderAdapter(Context context, List cardHolders) {
		this.context = context;
		this.cardHolders = cardHolders;
	}

	/** Shows these cards, in their order (the list sorts them by its sortMode). */
	public void setData(List cardHolders, int sortMode) {
		this.cardHolders = cardHolders;
		notifyDataSetChanged();
	}

	public List getCardHolders() {
		return cardHolders;
	}

	public SparseArray<CardHolder> getSelectedItems() {
		return selectedItems;
	}

	public void setExportMode(boolean exportMode) {
		this.exportMode = exportMode;
		notifyDataSetChanged();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return cardHolders.size();
	}

	@Override
	public Object getItem(int position) {
		return cardHolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_card_holder, parent, false);
		}
		// getJob must not be null, since its length is read. An empty job shows the company alone;
		// otherwise job and company are joined by " · ", as in "Sales · Example Ltd".
		final CardHolder card = (CardHolder) cardHolders.get(position);
		((TextView) ViewHolder.get(convertView, R.id.id_card_name)).setText(card.getUserName());
		((TextView) ViewHolder.get(convertView, R.id.id_card_company)).setText(
				card.getJob().length() == 0 ? card.getCompanyName() : card.getJob() + " · " + card.getCompanyName());
		CheckBox check = ViewHolder.get(convertView, R.id.id_card_check);
		// GONE outside export mode, so the box takes no space.
		check.setVisibility(exportMode ? View.VISIBLE : View.GONE);
		// This is recomputed on each bind for recycled rows. get returns null when the card's
		// userId has no entry, which leaves the box clear.
		check.setChecked(selectedItems.get(card.getUserId()) != null);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// card is final, so each listener keeps the card of the row it was bound to.
				callBack.onItemClick(card);
			}
		});
		return convertView;
	}
}
