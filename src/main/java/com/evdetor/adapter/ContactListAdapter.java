/*
 * Shows a list of people, each row with an avatar and a display name, and narrows it by search
 * text. The adapter keeps two lists: personList, which rows are drawn from, and arraylist, a full
 * copy that filter rebuilds personList from. changeArray replaces both lists, and both changeArray
 * and filter ask the list view to redraw.
 */
package com.evdetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetor.call.R;
import com.evdetor.model.Person;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    /**
     * Rows are read from this list. It is the caller's own list object, so filter clears and
     * refills that same list.
     */
    private List<Person> personList = null;
    /**
     * Full copy of every person and the source that filter searches. Only the constructor and
     * changeArray change it.
     */
    private ArrayList<Person> arraylist;

    public ContactListAdapter(Context context,
                              List<Person> personList) {
        mContext = context;
        this.personList = personList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<Person>();
        this.arraylist.addAll(personList);
    }

    /**
     * Holds a row's views so that findViewById runs once per inflated row, not on every bind.
     */
    public class ViewHolder {
        ImageView avatar;
        TextView display_name;
    }

    @Override
    public int getCount() {
        return personList.size();
    }

    @Override
    public Person getItem(int position) {
        return personList.get(position);
    }

    /**
     * Adopts the new list as the shown list and copies it into arraylist, so later filtering
     * starts from the new data.
     */
    public void changeArray(List<Person> list){
        this.personList = list;
        this.arraylist.clear();
        this.arraylist.addAll(personList);

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes when filtering moves a person.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.contact_list_item, null);

            // Locate the views in contact_list_item.xml
            holder.avatar = (ImageView) view.findViewById(R.id.imgAvatar);
            holder.display_name = (TextView) view.findViewById(R.id.txtDisplayName);

            // The tag stores the holder so that a recycled view can give it back in the else
            // branch.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Load avatar image from uri
        Bitmap bitmap = null;
        String image_uri = personList.get(position).getPhoto();

        // A person with no photo URI skips loading and gets the default avatar below.
        if (image_uri != null) {

            try {
                // Decodes the image again on every bind. A missing file or read error is only
                // logged and leaves bitmap null.
                bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(image_uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Both branches set an image, because a recycled row may still show the previous person's
        // avatar.
        if(bitmap != null)
            holder.avatar.setImageBitmap(bitmap);
        else
            holder.avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar));

        // Set the results into TextViews
        holder.display_name.setText(personList.get(position).getDisplayName());

        return view;
    }

    // Filter the list by display name
    public void filter(String charText) {
        // Uses the same default-locale lowercasing as the names below, so matching ignores case.
        // For example, "ANN" matches "Joanne".
        charText = charText.toLowerCase(Locale.getDefault());
        personList.clear();
        // Empty text restores every person from arraylist.
        if (charText.length() == 0) {
            personList.addAll(arraylist);
        } else {
            for (Person wp : arraylist) {
                if (wp.getDisplayName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    personList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
