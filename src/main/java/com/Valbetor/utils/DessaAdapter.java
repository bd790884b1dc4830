/*
 * Binds each map of the owner's list to a row and turns the row's taps and duration edits into
 * callbacks that carry the adapter position. Each holder wires its listeners once, when it is
 * created. While onBindViewHolder fills a row, it raises the holder's binding flag, so its own
 * setText on the duration field is not reported as an edit.
 */
package com.Valbetor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Valbetor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the greeting short-code slots (keys ShortCode, Enable, showsettings, Duration,
 * TransferNos). Taps on the row, its checkbox1, settings and Specifyextension views go to
 * OnRecyclerViewListener with the row position; edits of the duration field go to
 * OnRecyclerViewTextWatcherListener. The owner changes the list and notifies.
 */
public class DessaAdapter extends RecyclerView.Adapter<DessaAdapter.PersonViewHolder> {

	public interface OnRecyclerViewListener {
		void onItemClick(int position, View v);
		boolean onItemLongClick(int position);
	}

	public interface OnRecyclerViewTextWatcherListener {
		void afterTextChanged(int position, View v, String text);
	}

	/**
	 * Held by reference, not copied, so rows refresh only after the owner notifies the adapter of
	 * its changes.
	 */
	private final ArrayList<HashMap<String, Object>> list;
	private OnRecyclerViewListener onRecyclerViewListener;
	private OnRecyclerViewTextWatcherListener onRecyclerViewTextWatcherListener;

	public DessaAdapter(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}

	public void setOnRecyclerViewListener(OnRecyclerViewListener l) {
		onRecyclerViewListener = l;
	}

	public void setOnRecyclerViewTextWatcherListener(OnRecyclerViewTextWatcherListener l) {
		onRecyclerViewTextWatcherListener = l;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PersonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dessa_item, parent, false));
	}

	@Override
	public void onBindViewHolder(PersonViewHolder h, int position) {
		HashMap<String, Object> map = list.get(position);
		h.binding = true;
		h.shortcode.setText((String) map.get("ShortCode"));
		// Any value other than Y in either case, null included, leaves the box unchecked;
		// "Y".equalsIgnoreCase(null) is false, so a missing key cannot throw.
		h.checkbox1.setChecked("Y".equalsIgnoreCase((String) map.get("Enable")));
		h.detail.setVisibility("Y".equalsIgnoreCase((String) map.get("showsettings")) ? View.VISIBLE : View.GONE);
		String d = (String) map.get("Duration");
		// A null duration becomes empty text, so a recycled row doesn't keep the previous row's
		// duration.
		h.duration.setText(d == null ? "" : d);
		h.specifyextension.setText((String) map.get("TransferNos"));
		h.binding = false;
	}

	public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		final TextView shortcode;
		final CheckBox checkbox1;
		final View detail;
		final EditText duration;
		final TextView specifyextension;
		/**
		 * True only while onBindViewHolder fills the row; the text watcher ignores changes made
		 * then.
		 */
		boolean binding;

		PersonViewHolder(View v) {
			super(v);
			shortcode = (TextView) v.findViewById(R.id.shortcode);
			checkbox1 = (CheckBox) v.findViewById(R.id.checkbox1);
			detail = v.findViewById(R.id.dessa_detail);
			duration = (EditText) v.findViewById(R.id.duration);
			specifyextension = (TextView) v.findViewById(R.id.Specifyextension);
			// One listener serves the row, checkbox1, settings and Specifyextension; onItemClick
			// receives the tapped view, so the owner can tell them apart by id.
			v.findViewById(R.id.recycler_view_test_item_person_view).setOnClickListener(this);
			v.findViewById(R.id.recycler_view_test_item_person_view).setOnLongClickListener(this);
			checkbox1.setOnClickListener(this);
			v.findViewById(R.id.settings).setOnClickListener(this);
			specifyextension.setOnClickListener(this);
			duration.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
				public void onTextChanged(CharSequence s, int a, int b, int c) {}
				public void afterTextChanged(Editable s) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
					// updating; it is passed on unchanged.
					if (!binding && onRecyclerViewTextWatcherListener != null)
						onRecyclerViewTextWatcherListener.afterTextChanged(getAdapterPosition(), duration, s.toString());
				}
			});
		}

		@Override
		public void onClick(View v) {
			if (onRecyclerViewListener != null)
				onRecyclerViewListener.onItemClick(getAdapterPosition(), v);
		}

		@Override
		public boolean onLongClick(View v) {
			// Without a listener, the long press is reported as not consumed.
			return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(getAdapterPosition());
		}
	}
}
