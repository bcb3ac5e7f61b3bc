/*
 * Adapter for the country picker list. Each row is built from one CountryDao, showing its flag
 * drawable and name and a check mark only where isSelect is true. The list is the caller's own, so
 * the caller updates the selection flags and refreshes the adapter for a new check mark to appear.
 */
package com.renreria.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.fax.R;

import java.util.ArrayList;

/**
 * Rows of the country choice on Activity_Sendto: flag, name (which already ends with the code,
 * e.g. "Japan +81") and a check mark on the selected country.
 */
public class SelectcountryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CountryDao> list;

    /**
     * The list is kept by reference, not copied, so changes the caller makes show up on the next
     * refresh.
     */
    public SelectcountryAdapter(Context context, ArrayList<CountryDao> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CountryDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; a reused row is fully rewritten
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_select_country, parent, false);
        }
        // getImage is unboxed by setImageResource, so every entry must have its image set before
        // its row is shown.
        CountryDao country = list.get(position);
        ((ImageView) convertView.findViewById(R.id.row_select_country_flag)).setImageResource(country.getImage());
        ((TextView) convertView.findViewById(R.id.row_select_country_name)).setText(country.getCountryName());
        // Set on every call so a recycled row never keeps the mark of another country; INVISIBLE
        // rather than GONE keeps its space, so names stay aligned.
        convertView.findViewById(R.id.row_select_country_check).setVisibility(country.isSelect() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
