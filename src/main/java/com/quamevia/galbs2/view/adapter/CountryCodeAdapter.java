/*
 * Backs a list of phone area codes read from a string-array resource, Chinese or English according
 * to the Language passed in. Entries containing a colon are country rows of the form name:code,
 * and any other entry is drawn as a group header. getView asks isHeaderRow which layout to show,
 * and findPosition and getCountryEntry let callers map between entry text and positions.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {

    public  Context context = null;
    LayoutInflater inflater = null;
    List<String> countries = null;
    Language language;

    public CountryCodeAdapter(Context context, Language language) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.language = language;
        this.loadCountries();
    }

    /**
     * Arrays.asList gives a fixed-size list over the resource array, so entries can be read but
     * not added or removed.
     */
    private void loadCountries() {
        countries = new ArrayList<String>();
        if (Language.Chinese == language) {
            String[] temp = context.getResources().getStringArray(R.array.all_country_chinese);
            countries = Arrays.asList(temp);
        } else {
            String[] temp = context.getResources().getStringArray(R.array.all_country_english);
            countries = Arrays.asList(temp);
        }
    }

    /**
     * Anything that cannot be split into name and code counts as a header: positions past the end,
     * null or blank entries, and text without a colon.
     */
    private boolean isHeaderRow(int pos) {
        if (countries == null || pos >= countries.size()) {
            return true;
        }

        String entry = countries.get(pos);
        if (entry == null || entry.trim().length() == 0) {
            return true;
        }

        return !entry.contains(":");
    }

    /**
     * Returns the first index of an exact match, so a duplicate entry maps to its earliest
     * position; null, blank or absent text gives -1.
     */
    public int findPosition(String entry) {
        if (entry == null || entry.trim().length() == 0 || !countries.contains(entry)) {
            return -1;
        }
        return countries.indexOf(entry);
    }

    /**
     * 判断是不是国家+区域Key 则显示
     * 例如：上海:12
     */
    public String getCountryEntry(int position) {
        String entry = null;

        if (countries == null || countries.size() == 0 || position < 0 || position >= countries.size()) {
            return null;
        }

        entry = countries.get(position);
        if (entry.contains(":") == false) {
            return null;
        }
        return entry;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryCodeViewHolder holder = null;

        if (convertView == null) {
            holder = new CountryCodeViewHolder();
            convertView = this.inflater.inflate(R.layout.global_phone_area_code_listview_item_layout, parent, false);
            holder.countryText = (TextView) convertView.findViewById(R.id.country);
            holder.areaCodeText = (TextView) convertView.findViewById(R.id.area_code);
            holder.groupText = (TextView) convertView.findViewById(R.id.group);
            convertView.setTag(holder);
        } else {
            holder = (CountryCodeViewHolder) convertView.getTag();
        }

        // Both branches set all three visibilities because a recycled row may have been the other
        // kind.
        if (isHeaderRow(position)) {
            holder.groupText.setVisibility(View.VISIBLE);
            holder.countryText.setVisibility(View.GONE);
            holder.areaCodeText.setVisibility(View.GONE);

            holder.groupText.setText(countries.get(position));
        } else {
            holder.groupText.setVisibility(View.GONE);
            holder.countryText.setVisibility(View.VISIBLE);
            holder.areaCodeText.setVisibility(View.VISIBLE);

            // For example France:33 splits into France for the country cell and 33 for the code
            // cell.
            String[] ary = countries.get(position).split(":");
            holder.countryText.setText(ary[0]);
            holder.areaCodeText.setText(ary[1]);
        }

        return convertView;
    }

    class CountryCodeViewHolder {
        TextView countryText;
        TextView areaCodeText;
        TextView groupText;
    }
}
