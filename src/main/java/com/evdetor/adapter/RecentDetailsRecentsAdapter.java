/*
 * Lists past calls one per row, with the date, a 24-hour time and a duration. The adapter starts
 * empty, and rows come in through ArrayAdapter's own methods such as add.
 */
package com.evdetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdetor.call.R;
import com.evdetor.model.RecentCall;

import java.text.SimpleDateFormat;

public class RecentDetailsRecentsAdapter extends ArrayAdapter<RecentCall> {

    public RecentDetailsRecentsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecentCall item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_recent_details_recents, parent, false);
        }

        // Lookup view for data population
        TextView lblTime = (TextView) convertView.findViewById(R.id.rDetailsRecentsLblTime);
        TextView lblDuration = (TextView) convertView.findViewById(R.id.rDetailsRecentsLblDuration);

        // Populate Time and duration labels
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        lblTime.setText(sdf.format(item.getDate()));
        String duration="";

        // A zero duration shows a fixed word instead of "0". Any other value is shown as a bare
        // count of seconds, so 75 shows as "75", not as minutes.
        int dSec = item.getDurationSec();
        if(dSec == 0)
            duration = "Vazgeçildi";
        else
            duration =String.valueOf(item.getDurationSec());

        lblDuration.setText(duration);

        return convertView;
    }
}
