/*
 * Requests the contact permissions with request code 2 on the DemoActivity stored in activity when
 * the view is clicked.
 */
package com.tallelix.prudent_plus;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class ContactPermissionClickListener implements View.OnClickListener
{
    DemoActivity activity;
    @Override
    public void onClick(View v)
    {
        ActivityCompat.requestPermissions(this.activity, DemoActivity.contactPermissions, 2);
    }
}
