package ui;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Picks the sleep timer's hours and minutes. As a TimePickerDialog it is also the listener of its
 * positive button, which hands the picked time to the OnTimeSetListener.
 */
public class TimerPickerDialog extends TimePickerDialog {
	public TimerPickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24HourView) {
		super(context, listener, hour, minute, is24HourView);
	}
}
