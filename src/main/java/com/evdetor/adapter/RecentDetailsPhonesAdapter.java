/*
 * Lists phone numbers one per row and shows a number that was called in a fixed highlight colour.
 * The adapter starts empty, and items come in through ArrayAdapter's own methods such as add.
 */
package com.evdetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdetor.call.R;
import com.evdetor.model.PersonNumber;

public class RecentDetailsPhonesAdapter extends ArrayAdapter<PersonNumber> {


    public RecentDetailsPhonesAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PersonNumber item = getItem(position);
        // Inflates only when no recycled row is given. The label is still looked up on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_recent_details_numbers, parent, false);
        }

        TextView numbersLabel = (TextView) convertView.findViewById(R.id.rDetailsNumbersLabel);
        numbersLabel.setText(item.getNumber());

        // Highlight the number if it was called
        if (item.isCalled()) {
            numbersLabel.setTextColor(Color.parseColor("#03704b"));
        }
        else
        {
            numbersLabel.setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
