package com.evdetor.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdetor.call.R;
import com.evdetor.model.RecentCall;

import java.util.List;

/**
 * Son aramalar listesi için arrayadapter sınıfı
 * getView metodu override edilmiştir
 */
public class RecentsAdapter extends ArrayAdapter<RecentCall> {


    /**
     * Shows the caller's list directly, so changes to that list appear after notifyDataSetChanged.
     */
    public RecentsAdapter(Context context, int textViewResourceId, List<RecentCall> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecentCall item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.recent_call_item, parent, false);
        }

        // Lookup view for data population
        TextView lblPhone = (TextView) convertView.findViewById(R.id.recentLblNumber);
        TextView lblDate = (TextView) convertView.findViewById(R.id.recentsLblDate);

        // Populate the phone number or the name
        lblPhone.setText(item.getDisplayName(getContext().getContentResolver()));

        // Display the call date as relative time
        lblDate.setText(DateUtils.getRelativeDateTimeString(getContext(), item.getDate().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS, 0));

        return convertView;
    }
}
