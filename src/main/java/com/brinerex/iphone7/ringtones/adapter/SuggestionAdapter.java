/*
 * Supplies search suggestions for a dropdown: its filter asks DataLoader for ringtones matching
 * the typed text and shows their names in a custom font. The filter skips a query equal to the
 * last one searched, and an empty query clears that memory so the same text can be searched again.
 */
package com.brinerex.iphone7.ringtones.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.request.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * Passed to DataLoader.getSuggestion with each query.
     */
    private static final int MAX_RESULTS = 5;
    private Context mContext;
    /**
     * Last text sent to DataLoader; setLastKeySearch can preset it so that exact text is not
     * searched.
     */
    private String lastKeySearch = "";
    private List<Ringtone> resultList = new ArrayList<>();

    public SuggestionAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Ringtone getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLastKeySearch(String lastKeySearch) {
        this.lastKeySearch = lastKeySearch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dropdown_item_line, parent, false);
        }

        // The typeface is loaded from assets on every call.
        TextView item = (TextView) convertView.findViewById(R.id.text_display);
        item.setText(getItem(position).getName());
        Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/MyriadPro-BoldSemice.otf");

        item.setTypeface(type);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Runs on a worker thread, so the DataLoader call blocks only that thread. A
                // repeated or empty key yields empty results; e.g. after "ab" is searched, "ab"
                // again gives count 0 without a new lookup.
                if (constraint != null && constraint.length() > 0 && !lastKeySearch.equals(constraint.toString())) {
                    lastKeySearch = constraint.toString();
                    List<Ringtone> ringtones = findRingtone(mContext, constraint.toString());

                    // Assign the data to the FilterResults

                    filterResults.values = ringtones;
                    filterResults.count = ringtones.size();
                } else {
                    lastKeySearch = "";
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With empty results, resultList is left as it was and the data set is only
                // invalidated, so a repeated key does not replace the suggestions already held.
                if (results != null && results.count > 0) {
                    resultList = (List<Ringtone>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Returns the search results for the given ringtone title.
     */
    private List<Ringtone> findRingtone(Context context, String rigntoneTitle) {
        return DataLoader.getSuggestion(rigntoneTitle, MAX_RESULTS);
    }
}
