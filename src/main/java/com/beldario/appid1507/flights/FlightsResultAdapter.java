/*
 * Renders flight search results in a list, one row per map of string fields, where each row has
 * six fixed slots for flight segments. getView looks up every child view of the row into shared
 * fields and hides all slots. It then walks the segment indexes from the row's counter downward,
 * showing each slot and filling its date, times, airports and duration. Dates and airports are
 * stored as ids in the row and turned back into text by searching the dateIds and airportIds maps
 * by value. The slot helpers map a segment index to that slot's views and depend on getView having
 * filled the fields for the current row.
 */
package com.beldario.appid1507.flights;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FlightsResultAdapter extends BaseAdapter {
    Context context;
    /**
     * Each map holds flat keys such as price, currency and hash_map_counter, plus per-segment keys
     * ending in the segment index, like departure_0 or duration_1.
     */
    ArrayList<HashMap<String, String>> items;
    /**
     * Maps date text in yyyy-MM-dd form to its id; rows store the id as a string, so lookups go
     * from value back to key.
     */
    HashMap<String, Integer> dateIds;
    /**
     * Maps airport name to its id, searched the same way for departure and arrival names.
     */
    HashMap<String, Integer> airportIds;
    /**
     * Reused for every row rather than created per getView call.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * These view fields are reassigned on each getView call, so they hold only the views of the
     * row being built.
     */
    LinearLayout block1, block2, block3, block4, block5, block6;
    TextView priceValue, title, price;
    TextView departureDate1, departureDate2, departureDate3, departureDate4, departureDate5, departureDate6;
    TextView arrivalTime1, arrivalTime2, arrivalTime3, arrivalTime4, arrivalTime5, arrivalTime6;
    TextView arrivalName1, arrivalName2, arrivalName3, arrivalName4, arrivalName5, arrivalName6;
    TextView departureTime1, departureTime2, departureTime3, departureTime4, departureTime5, departureTime6;
    TextView departureName1, departureName2, departureName3, departureName4, departureName5, departureName6;
    TextView duration1, duration2, duration3, duration4, duration5, duration6;
    /**
     * Background color for the price view, read once from ColorsManager at construction.
     */
    int titleColor;

    final String tag = "FlightsResultAdapter";

    public FlightsResultAdapter(Context cxt, ArrayList<HashMap<String, String>> listArr, HashMap<String, Integer> dateIdsArr, HashMap<String, Integer> airportIdsArr) {
        context = cxt;
        ColorsManager colors = new ColorsManager(context);
        titleColor = colors.getTitleColor();
        items = listArr;
        dateIds = dateIdsArr;
        airportIds = airportIdsArr;
	}

    /**
     * A null list is ignored and the old items stay; otherwise the list is replaced and the view
     * is told to redraw.
     */
    protected void updateItems(ArrayList<HashMap<String, String>> listArr) {
        if (listArr != null) {
            items = listArr;
            this.notifyDataSetChanged();
            Log.d(tag, "new array size= " + items.size());
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	 LayoutInflater inflater = (LayoutInflater) context
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // A recycled row is reused as is; only fields set below change, so any text not
         // overwritten here keeps its earlier value.
         if (convertView == null)
         {
             // Inflating with the parent but without attaching lets the row take its layout params
             // from the list.
             convertView = inflater.inflate(R.layout.flights_result_item, parent, false);
         }

         // All these lookups must run before hideBlocks and the slot helpers, which read the
         // fields.
         priceValue = (TextView) convertView.findViewById(R.id.flights_result_item_price_value);
         title = (TextView) convertView.findViewById(R.id.flights_result_item_title);
         price = (TextView) convertView.findViewById(R.id.flights_result_item_price);
         price.setBackgroundColor(titleColor);
         departureDate1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_1);
         departureDate2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_2);
         departureDate3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_3);
         departureDate4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_4);
         departureDate5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_5);
         departureDate6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_6);
         arrivalTime1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_1);
         arrivalTime2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_2);
         arrivalTime3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_3);
         arrivalTime4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_4);
         arrivalTime5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_5);
         arrivalTime6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_6);
         arrivalName1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_1);
         arrivalName2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_2);
         arrivalName3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_3);
         arrivalName4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_4);
         arrivalName5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_5);
         arrivalName6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_6);
         departureTime1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_1);
         departureTime2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_2);
         departureTime3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_3);
         departureTime4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_4);
         departureTime5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_5);
         departureTime6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_6);
         departureName1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_1);
         departureName2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_2);
         departureName3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_3);
         departureName4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_4);
         departureName5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_5);
         departureName6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_6);
         duration1 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_1);
         duration2 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_2);
         duration3 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_3);
         duration4 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_4);
         duration5 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_5);
         duration6 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_6);
        
         
         block1 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_1);
         block2 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_2);
         block3 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_3);
         block4 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_4);
         block5 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_5);
         block6 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_6);
         
        HashMap<String, String> item = items.get(position);
        
        // Price and currency show only when both exist; price 4500 with currency rub reads "4500
        // RUB".
        if (item.get("price") != null && item.get("currency") != null) {
        	priceValue.setText(item.get("price") + " " + item.get("currency").toUpperCase());
        }
        
        // Hiding every slot first clears slots left visible by the row this view showed before.
        hideBlocks();
       
        // Without a counter no slot is shown and the carriers title is not changed.
        if (item.get("hash_map_counter") != null) {
        	String value = item.get("hash_map_counter");
            if (!value.equals("")) {
                // A counter that is not a whole number throws NumberFormatException here.
                int index = Integer.parseInt(value);
            	String carriers = "";
            
            	// walk the segments from the last one down
            	while (index != -1) {
            		// Decrementing before use means a counter of 2 visits indexes 1, 0 and then
            		// -1; at -1 showBlock matches no slot and the view helpers fall back to slot
            		// 1.
            		index--;
            		showBlock(index);
            		
	            	// Carrier names gather in visit order, last segment first, joined by commas; a
	            	// name is skipped when the text already contains it, so segments 0 and 1 with
	            	// carriers A and B give the title "B, A".
	            	if (item.get("operating_carrier_name_" + index) != null) {
	            		if (!carriers.contains(item.get("operating_carrier_name_" + index))) {
	            			if (carriers.equals("")) {
	            				carriers = item.get("operating_carrier_name_" + index);
	            			} else {
	            				carriers = carriers + ", " + item.get("operating_carrier_name_" + index);
	            			}
	            		}            		
	            	}
	               
	            	if (item.get("departure_date_" + index) != null) {
	            		Date date = null;
                        try {
                            String dateValue = item.get("departure_date_" + index);
                            // the item holds the date's id; find the date string mapped to it
                            String dateString = "";
                            // The scan covers every entry and keeps the last key whose id matches;
                            // if none matches, parsing fails and the date view is left untouched.
                            for (HashMap.Entry<String, Integer> entry : dateIds.entrySet()) {
                                dateString = entry.getValue().toString().equals(dateValue) ? entry.getKey() : dateString;
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            date = sdf.parse(dateString);
                        } catch (ParseException ex) {
                        }
	            		if (date != null) {
			            	// The slot shows the day of month, a space and the locale's short
			            	// month name, such as 7 Mar for the seventh of March in English.
			            	calendar.setTime(date);
			            	String month_name = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			            	departureDateView(index).setText(calendar.get(Calendar.DAY_OF_MONTH)+ " " + month_name);
			            }
	            	}
	            	
	            	// Departure and arrival times are shown as stored, without formatting.
	            	if (item.get("departure_" + index) != null) {
	            		departureTimeView(index).setText(item.get("departure_" + index));
	            	}
	            	
	            	if (item.get("departure_name_" + index) != null) {
                        String departureName = item.get("departure_name_" + index);
                        String departureNameTitle = "";
                        // Same reverse scan as for dates; an id with no matching airport sets
                        // empty text.
                        for (HashMap.Entry<String, Integer> entry : airportIds.entrySet()) {
                            departureNameTitle = entry.getValue().toString().equals(departureName) ? entry.getKey() : departureNameTitle;
                        }
                        departureNameView(index).setText(departureNameTitle);
	            	}
	            	
	            	if (item.get("arrival_" + index) != null) {
	            		arrivalTimeView(index).setText(item.get("arrival_" + index));
	            	}
	            	
	            	if (item.get("arrival_name_" + index) != null) {
                        String arrivalName = item.get("arrival_name_" + index);
                        String arrivalNameTitle = "";
                        for (HashMap.Entry<String, Integer> entry : airportIds.entrySet()) {
                            arrivalNameTitle = entry.getValue().toString().equals(arrivalName) ? entry.getKey() : arrivalNameTitle;
                        }
                        arrivalNameView(index).setText(arrivalNameTitle);
	            	}
	            	
	            	if (item.get("duration_" + index) != null) {
	            		// The stored duration is a count of minutes.
	            		durationView(index).setText(formatDuration(item.get("duration_" + index)));
	            	}
	           }
            // The title is set only when the counter is present and non-empty.
            title.setText(carriers);
            }
        }
    	return convertView;
    }
    
    /**
     * Turns a minute count into hours and two-digit minutes, so 125 becomes 2:05 and 60 becomes
     * 1:00. Null, empty or unparseable input gives 0:00.
     */
    private String formatDuration(String durStr) {
    	String result = "0:00";
    	if (durStr != null && !durStr.equals("")) {
	    	try {
				int min = Integer.valueOf(durStr);
				String minStr = String.valueOf(min%60);
				if (minStr.length() == 1) {
					minStr = "0" + minStr;
				}
				result = (min/60) + ":" + minStr;
			} catch (Exception e) { }
    	}
    	return result;
    }
    /**
     * Indexes 0 to 5 show slots 1 to 6; any other index changes nothing.
     */
    private void showBlock(int index) {
    	switch (index) {
		case 0:
			block1.setVisibility(View.VISIBLE);
			break;
		case 1:
			block2.setVisibility(View.VISIBLE);
			break;
		case 2:
			block3.setVisibility(View.VISIBLE);
			break;
		case 3:
			block4.setVisibility(View.VISIBLE);
			break;
		case 4:
			block5.setVisibility(View.VISIBLE);
			break;
		case 5:
			block6.setVisibility(View.VISIBLE);
			break;
    	}
    	
    }
    /**
     * Returns the duration view for slot index+1, and any index outside 0 to 5 gets slot 1's view.
     * The other view helpers below use the same mapping.
     */
    private TextView durationView(int index) {
    	TextView result = null;
    	switch (index) {
		case 0:
			result = duration1;
			break;
		case 1:
			result = duration2;
			break;
		case 2:
			result = duration3;
			break;
		case 3:
			result = duration4;
			break;
		case 4:
			result = duration5;
			break;
		case 5:
			result = duration6;
			break;
		default:
			result = duration1;
			break;
    	}
		return result;
    }
    private TextView arrivalNameView(int index) {
    	TextView result = null;
    	switch (index) {
		case 0:
			result = arrivalName1;
			break;
		case 1:
			result = arrivalName2;
			break;
		case 2:
			result = arrivalName3;
			break;
		case 3:
			result = arrivalName4;
			break;
		case 4:
			result = arrivalName5;
			break;
		case 5:
			result = arrivalName6;
			break;
		default:
			result = arrivalName1;
			break;
    	}
		return result;
    }
    private TextView arrivalTimeView(int index) {
    	TextView result = null;
    	switch (index) {
		case 0:
			result = arrivalTime1;
			break;
		case 1:
			result = arrivalTime2;
			break;
		case 2:
			result = arrivalTime3;
			break;
		case 3:
			result = arrivalTime4;
			break;
		case 4:
			result = arrivalTime5;
			break;
		case 5:
			result = arrivalTime6;
			break;
		default:
			result = arrivalTime1;
			break;
    	}
		return result;
    }
    private TextView departureNameView(int index) {
    	TextView result = null;
    	switch (index) {
		case 0:
			result = departureName1;
			break;
		case 1:
			result = departureName2;
			break;
		case 2:
			result = departureName3;
			break;
		case 3:
			result = departureName4;
			break;
		case 4:
			result = departureName5;
			break;
		case 5:
			result = departureName6;
			break;
		default:
			result = departureName1;
			break;
    	}
		return result;
    }
    private TextView departureTimeView(int index) {
    	TextView result = null;
    	switch (index) {
		case 0:
			result = departureTime1;
			break;
		case 1:
			result = departureTime2;
			break;
		case 2:
			result = departureTime3;
			break;
		case 3:
			result = departureTime4;
			break;
		case 4:
			result = departureTime5;
			break;
		case 5:
			result = departureTime6;
			break;
		default:
			result = departureTime1;
			break;
    	}
		return result;
    }
    private TextView departureDateView(int index) {
    	TextView result = null;
    	switch (index) {
		case 0:
			result = departureDate1;
			break;
		case 1:
			result = departureDate2;
			break;
		case 2:
			result = departureDate3;
			break;
		case 3:
			result = departureDate4;
			break;
		case 4:
			result = departureDate5;
			break;
		case 5:
			result = departureDate6;
			break;
		default:
			result = departureDate1;
			break;
    	}
		return result;
    }
    /**
     * Called before each row is filled, so only the segments visited in getView stay visible.
     */
    private void hideBlocks() {
    	block1.setVisibility(View.GONE);
    	block2.setVisibility(View.GONE);
    	block3.setVisibility(View.GONE);
    	block4.setVisibility(View.GONE);
    	block5.setVisibility(View.GONE);
    	block6.setVisibility(View.GONE);
    }
}
