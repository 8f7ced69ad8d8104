/*
 * Builds a platform date picker that opens on the device's current date and reports the user's
 * choice through a callback the caller supplies.
 */
package com.dalnotra.qob.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog starting at today. The chosen month is handed on 1-based (January = 1).
 */
public class DateDialogHelper {

    public interface OnSelectDate {
        void onSelectDate(int year, int month, int day);
    }

    public Dialog onCreateDialog(Context context, final OnSelectDate onSelectDate) {
        Calendar calendar = Calendar.getInstance();
        // The starting month comes straight from Calendar, which counts from 0 like the picker, so
        // no shift is needed here.
        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (onSelectDate != null) {
                    // The picker's months run 0 to 11, so adding one hands on March as 3 instead
                    // of 2. A null callback makes choosing a date do nothing.
                    onSelectDate.onSelectDate(year, monthOfYear + 1, dayOfMonth);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
