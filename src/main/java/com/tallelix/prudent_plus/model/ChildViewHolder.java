package com.tallelix.prudent_plus.model;

import android.view.View;
import android.widget.ListView;

import com.tallelix.prudent_plus.R;

/**
 * Child row of the help-center list: the list of a level's contacts.
 */
public class ChildViewHolder {

    public ListView list;

    public ChildViewHolder(View view) {
        list = (ListView) view.findViewById(R.id.lvContacts);
    }
}
