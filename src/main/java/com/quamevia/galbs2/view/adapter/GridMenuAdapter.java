/*
 * Adapts an array of menu labels to a grid, one cell per label, with the position doubling as item
 * id. The first cell is drawn highlighted: white text on a rounded main-colour background whose
 * rounded side follows the layout direction.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppState;

/**
 * Tab cells of a text menu grid. Each cell is a RelativeLayout whose child 1 is its label; the
 * first tab starts selected, with the main colour's rounded background and white text.
 */
public class GridMenuAdapter extends BaseAdapter {
    private Context context;
    private String[] menuNames;
    private LayoutInflater inflater;

    public GridMenuAdapter(Context context, String[] menuNames) {
        this.context = context;
        this.menuNames = menuNames;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menuNames.length;
    }

    @Override
    public Object getItem(int position) {
        return menuNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled; only position 0 sets a background and text colour here, and other
        // positions leave those of the view they are given as they are.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_menu_text, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(R.id.grid_menu_text);
        label.setText(menuNames[position]);
        if (position == 0) {
            // In a right-to-left layout the first cell sits at the right edge, so the
            // right-rounded drawable is used there and the left-rounded one otherwise.
            convertView.setBackgroundResource(AppState.isLayoutRtl(context)
                    ? R.drawable.track_right_main_color_fillet : R.drawable.track_left_main_color_fillet);
            label.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }
}
