package com.ixvonix.BibliaSagradaAlmeida.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.BibliaSagradaAlmeida.R;

/**
 * The cells 1..count of the chapter or verse grid, light when cor is 0 and dark when it is 1.
 * The cells are plain, not clickable, so the GridView gets the item clicks.
 */
public class GridAdapter extends BaseAdapter {
    private final Context context;
    private final int count;
    private final int cor;

    public GridAdapter(Context context, int count, int cor) {
        this.context = context;
        this.count = count;
        this.cor = cor;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
        cell.setText(String.valueOf(position + 1));
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 24, 0, 24);
        cell.setTextSize(18);
        cell.setBackgroundColor(context.getResources().getColor(cor == 1 ? R.color.celda_noche : R.color.celda_dia));
        cell.setTextColor(cor == 1 ? Color.WHITE : Color.BLACK);
        return cell;
    }
}
