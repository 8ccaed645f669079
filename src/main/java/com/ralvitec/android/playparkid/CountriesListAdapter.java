/*
 * Fills a list of rows from comma-separated country entries, showing for each a plus sign, text
 * built from the first field, the display name of the region code in the second field, and a flag
 * drawable found by that region code.
 */
package com.ralvitec.android.playparkid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class CountriesListAdapter extends ArrayAdapter<String> {
    public final Context context;
    public final String[] values;

    public CountriesListAdapter(Context context, String[] values) {
        super(context, R.layout.country_list_item, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Builds a Locale with only a region set and returns that region's display country in the
     * default locale, trimmed.
     */
    private String GetCountryZipCode(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry().trim();
    }

    /**
     * getDisplayName on a region-only Locale gives the region's name in the default locale.
     */
    private String GetCountryName(String countryCode) {
        return (new Locale("", countryCode)).getDisplayName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.country_list_item, parent, false);
        TextView nameView = rowView
                .findViewById(R.id.txtViewCountryName);
        ImageView imageView = rowView.findViewById(R.id.imgViewFlag);

        // Each entry needs at least two comma-separated fields, with the region code second; for
        // example 66,TH gives sbuff[1] = TH.
        String[] sbuff = values[position].split(",");
        nameView.setText("+" + GetCountryZipCode(sbuff[0]).trim() + " " + GetCountryName(sbuff[1]));

        String s = sbuff[1].trim().toLowerCase(Locale.ENGLISH);
        // For TH the lookup name is drawable/flag_th; getIdentifier returns 0 when no such
        // drawable exists.
        int imageResource = context.getResources().getIdentifier("drawable/flag_" + s, null, context.getPackageName());

        imageView.setImageResource(imageResource);

        return rowView;
    }
}
