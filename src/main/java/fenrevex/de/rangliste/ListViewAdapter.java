/*
 * Turns a list of RankingItem into list_item rows for the ranking ListView. getView reuses
 * convertView when one is given and numbers each row by its index plus one. It sets name, club,
 * TTR value and a gender icon, then colors the row red when its rank equals
 * StoreData.userPositionInRankingList and black otherwise. That static value is read on every
 * bind, so a change to it shows only as rows are redrawn.
 */
package fenrevex.de.rangliste;

import Server.RankingItem;
import Server.StoreData;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListViewAdapter extends BaseAdapter{

	private List<RankingItem> items;
	private ViewGroup group;
	private Context context;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy; fillListView trims that list
	 * before this constructor runs.
	 */
	public ListViewAdapter(Context c, List<RankingItem> array) {
		items = array;
		context = c;
	}
	
	@Override
	public int getCount() {
		return items.size(); 
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        group = parent;	
        
        // Inflated only when no recycled view is passed; reused rows keep their earlier colors and
        // icon visibility, which is why each bind below sets them again.
        if (v == null) {
        	LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	v = vi.inflate(R.layout.list_item, null);
        }
          
        RankingItem rankingItem = items.get(position);
        if (rankingItem != null) {

            TextView rang = (TextView) v.findViewById(R.id.listRang);
            TextView spieler = (TextView) v.findViewById(R.id.listSpieler);
            TextView verein = (TextView) v.findViewById(R.id.listVerein);
            TextView ttrwert = (TextView) v.findViewById(R.id.listTtrwert);
            ImageView gender = (ImageView) v.findViewById(R.id.genderImage);
            
            // Only listRang is checked; a row without it is returned as inflated.
            if (rang != null) {
                  // The rank is the index plus one, so position 0 shows 1.
                  rang.setText(""+(position+1));                            
        	  
              spieler.setText(rankingItem.getPersonFirstname()+" "+rankingItem.getPersonLastname());
          
        	  verein.setText(rankingItem.getClubName());
          
        	  ttrwert.setText(""+rankingItem.getTtr());
          
          gender.setVisibility(View.VISIBLE); //a reused row may have hidden it
          if(rankingItem.getPersonSex().equalsIgnoreCase("female")) gender.setImageDrawable(context.getResources().getDrawable(R.drawable.weiblich));
          else if(rankingItem.getPersonSex().equalsIgnoreCase("male")) gender.setImageDrawable(context.getResources().getDrawable(R.drawable.maennlich));
          else gender.setVisibility(View.GONE);
   
        
          
          // Zero means no own position is known, and then no text color is set at all.
          if(StoreData.userPositionInRankingList > 0 ){
        	  // Example: a stored position of 5 colors the row at index 4.
        	  if(StoreData.userPositionInRankingList == position+1){ 
        		  rang.setTextColor(Color.parseColor("#EE0000"));
        		  spieler.setTextColor(Color.parseColor("#EE0000"));
        		  verein.setTextColor(Color.parseColor("#EE0000"));
        		  ttrwert.setTextColor(Color.parseColor("#EE0000"));
        	  }
        	  else{ 
        		  rang.setTextColor(Color.parseColor("#000000"));
        		  spieler.setTextColor(Color.parseColor("#000000"));
        		  verein.setTextColor(Color.parseColor("#000000"));
        		  ttrwert.setTextColor(Color.parseColor("#000000"));
        	  
        	  }
          }
            }
          
        	  
        }        
        
        return v;
	}

	}
