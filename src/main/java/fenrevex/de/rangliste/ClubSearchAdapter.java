/*
 * Feeds club search hits to a list widget. Each entry is a colon-separated string: the row shows
 * only its first part, while getItem hands back the whole entry. A recycled row view is reused
 * when one is passed in; otherwise a fresh one is inflated.
 */
package fenrevex.de.rangliste;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Fuellt die Trefferliste der Vereinssuche
 */
public class ClubSearchAdapter extends BaseAdapter {

	/* Eintraege "name:clubNr:fedNickname"; die Liste wird nicht kopiert */
	private List<String> items;

	private Context context;

	public ClubSearchAdapter(Context context, List<String> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/* Liefert den ganzen Eintrag */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.vereinssuche_textfield, null);
		}
		TextView verein = (TextView) view.findViewById(R.id.vereinItem);
		// For "Name:123:nick" the row reads "Name". An entry without a colon shows in full.
		verein.setText(items.get(position).split(":")[0]);
		return view;
	}
}
