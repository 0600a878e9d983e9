package com.tallelix.prudent_plus.enrollment.nominee;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date pickers shown by the nominee screens.
 */
public class DatePickers {

    /**
     * Shows a DatePickerDialog opened on the "year", "month" (0-based) and "day" of its arguments
     * and hands the picked date to the listener set with setCallBack.
     */
    public static class DatePickerFragment extends DialogFragment {

        DatePickerDialog.OnDateSetListener onDateSet;
        private int year;
        private int month;
        private int day;

        public void setCallBack(DatePickerDialog.OnDateSetListener onDateSet) {
            this.onDateSet = onDateSet;
        }

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            year = args.getInt("year");
            month = args.getInt("month");
            day = args.getInt("day");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), onDateSet, year, month, day);
        }
    }
}
