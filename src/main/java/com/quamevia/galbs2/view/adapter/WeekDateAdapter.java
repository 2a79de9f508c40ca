/*
 * Drives a seven-cell week strip. initWeekDates fills eight Sunday dates, one week apart, running
 * from six weeks before the current week's Sunday up to the following Sunday. Month, day and full
 * yyyy-MM-dd text are kept in parallel arrays. Cell p is labelled with entry p+1, and the selected
 * week spans entries selectedIndex to selectedIndex+1, so the eighth entry serves only as the end
 * of the last week. The starting selection is 6 plus the constructor's weekOffset, where 6 marks
 * the current week.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.data.SettingsStore;
import com.quamevia.galbs2.utils.InputValidator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WeekDateAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    Context context = null;

    /**
     * Eight slots because seven weeks need eight boundaries; index 6 is the current week's Sunday
     * and index 7 the next Sunday.
     */
    private String[] months = new String[8];
    private String[] days = new String[8];
    private String[] dates = new String[8];

    private SettingsStore settings = null;
    private int selectedIndex = 0;
    private int weekOffset = 0;

    private int dayIndex = 0;
    private String year = "";
    private String month = "";
    private String day = "";
    private int dayOffset = 0;

    private int themeColor;
    private int selectedTextColor;
    private int textColor;

    public WeekDateAdapter(Context context, int weekOffset) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.weekOffset = weekOffset;
        initWeekDates();

        TypedArray ta = context.obtainStyledAttributes(new int[]{
                R.attr.theme_main_color,
                R.attr.setting_item_left_text_color
        });
        themeColor = ta.getColor(0, R.color.app_main_color);
        selectedTextColor = context.getResources().getColor(R.color.white);
        textColor = ta.getInt(1, R.color.app_main_color);

        ta.recycle();
    }

    /**
     * Returns the Sunday that starts the current Sunday-to-Saturday week, moved back n weeks, so n
     * = -1 gives the next Sunday. computeStartOffset reaches that week's Monday and dayOffset,
     * always -1 here, steps one day back; on a Wednesday that is 1 - 3 = -2 to Monday, then -1 to
     * Sunday.
     */
    private String formatWeekDate(int n) {
        String date = "";
        dayOffset = 0;

        dayOffset--;

        int firstDayOfWeekOfCurrentDate = computeStartOffset();

        GregorianCalendar g = new GregorianCalendar();
        g.add(Calendar.DATE, firstDayOfWeekOfCurrentDate + -(n * 7) + dayOffset);

        Date d = g.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        date = formatter.format(d);
        return date;
    }

    private void initWeekDates() {
        String[] arrs;
        String yearStr;
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sf.format(d);
        arrs = currentDate.split("-");
        year = arrs[0];
        month = arrs[1];
        day = arrs[2];
        Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);
        Integer.parseInt(month);

        // n runs from 6 down to -1, so the arrays fill in ascending date order.
        for (int i = 0; i < 8; i++) {
            String date = formatWeekDate(6 - i);
            String[] parts = date.split("-");
            yearStr = parts[0];
            String monthTxt = parts[1];
            String dayStr = parts[2];

            months[i] = monthTxt;
            days[i] = dayStr;
            dates[i] = date;
        }
        // weekOffset 0 selects cell 6, the current week; -1 selects the week before.
        selectedIndex = 6 + weekOffset;
    }

    /**
     * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so week is 0 on Sunday and 1 on Monday. 1 -
     * week is the day distance to Monday: 0 on Monday, -2 on Wednesday and +1 on Sunday, which
     * groups Sunday with the days after it.
     */
    private int computeStartOffset() {
        int firstDayOfWeekOfCurrentDate = 0;
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 1) {
            firstDayOfWeekOfCurrentDate = 0;
        } else {
            firstDayOfWeekOfCurrentDate = 1 - week;
        }
        return firstDayOfWeekOfCurrentDate;
    }

    public String[] getMonths() {
        return this.months;
    }

    public String[] getDays() {
        return this.days;
    }

    public String[] getDates() {
        return this.dates;
    }

    /**
     * Joins month and day for both ends, giving MMdd~MMdd; an index of 7 or more has no upper
     * boundary entry and yields an empty string.
     */
    public String getSelectedRange() {
        if (selectedIndex < 7) {
            String range = months[selectedIndex] + days[selectedIndex] + "~" + months[selectedIndex + 1]
                    + days[selectedIndex + 1];
            return range;
        } else {
            return "";
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getLastDayIndex() {
        return 6;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeekDateViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.week_date_gridview_item, parent, false);
            holder = new WeekDateViewHolder();
            holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.TV_date_text);

            convertView.setTag(holder);
        } else {
            holder = (WeekDateViewHolder) convertView.getTag();
        }

        context.getResources();
        // Each cell shows the closing boundary of its week, entry position + 1, with the month
        // text turned into a localized name by InputValidator.
        String localizedDate = InputValidator.getLocalizedMonth(context, months[position + 1]);

        holder.itemText.setText(localizedDate);
        holder.dateText.setText(days[position + 1]);
        // Only the selected cell gets the theme background; a recycled one loses it.
        if (selectedIndex == position) {
            convertView.setBackgroundColor(themeColor);
            holder.itemText.setTextColor(selectedTextColor);
            holder.dateText.setTextColor(selectedTextColor);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.itemText.setTextColor(textColor);
            holder.dateText.setTextColor(textColor);
        }

        return convertView;
    }

    private final class WeekDateViewHolder {
        public TextView itemText;
        public TextView dateText;
    }

}
