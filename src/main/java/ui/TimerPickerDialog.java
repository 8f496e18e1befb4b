package ui;

import android.app.TimePickerDialog;
import android.content.Context;

// As a TimePickerDialog it is its own buttons' listener.
public class TimerPickerDialog extends TimePickerDialog {
	public TimerPickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24HourView) {
		super(context, listener, hour, minute, is24HourView);
	}
}
