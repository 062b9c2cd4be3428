/*
 * Feeds a spinner from strings of the form "label:value". The closed and drop-down rows show the
 * text before the first colon, while getItem returns the segment after it, or "ALLE" once the
 * index reaches the list size. Item ids are simply positions.
 */
package fenrevex.de.rangliste;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Über einen Adapter wird die Spinner-Ansicht gefüllt
 *
 */
public class RegionPatternSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	/* Speichert die Liste anzuzeigender Daten */
	private List<String> items;
	
	private String selectedItemID;
	
	/* Der View, in den der Spinner eingebettet ist */
	private ViewGroup group;
	
	/* Speichert den Kontext der aufrufenden Activity */
	private Context context;

	/* Konstruktor */
	public RegionPatternSpinnerAdapter(Context context, List<String> obj) {
		items = obj;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/* Liefert den Wert hinter dem ":" oder "ALLE", wenn der Index außerhalb der Liste liegt */
	@Override
	public Object getItem(int index) {
		
		String pattern = "ALLE";
		if (index < items.size()) {
			// For "Nord:N" this yields "N"; any text after a second colon is dropped.
			pattern = items.get(index).split(":")[1];
		}
		return pattern;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position, so they shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		group = parent;
		// A recycled row is reused as is and only its text is replaced.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.spinner_text, null);
		}
		// A failed lookup only logs the list size and position, and the row keeps its previous
		// text.
		try {
			String item = items.get(position);
			if (item != null) {
					TextView region = (TextView) view.findViewById(R.id.spinnerText);
					if (region != null) {
						region.setText(item.split(":")[0]);
					}
			}
		} catch (Exception e) {
			Log.e("Length", ""+items.size());
			Log.e("Position", ""+position);
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new platform drop-down row is inflated on every call, without reuse.
		View v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
				null);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(items.get(position).split(":")[0]);
		tv.setTextColor(context.getResources().getColor(android.R.color.black));
		return v;
	}
}
