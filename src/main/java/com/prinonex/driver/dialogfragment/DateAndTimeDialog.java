package com.prinonex.driver.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.prinonex.driver.R;
import com.prinonex.driver.custom.CustomTextView;

import java.util.Calendar;

/**
 * Custom dialog for picking a date and a time
 */

public class DateAndTimeDialog extends DialogFragment implements NumberPicker.OnValueChangeListener,
        DatePicker.OnDateChangedListener, View.OnClickListener {
    //NumberPickers
    private NumberPicker mAMPMPicker, mHourPicker, mMinutePicker;
    //DatePicker
    private DatePicker mDatePicker;
    //Calendar Instances
    private Calendar mCalendar, mYearCalendar;
    //TextViews
    private CustomTextView cancel_tv, ok_tv, selectedTimeTv, selectedDateTv;
    //Current Date and Time Values
    private int mCurrentDay, mCurrentHour, mCurrentMin, mCurrentYear, mCurrentMonth, mCalendarAmPmValue;
    /**
     * user_date is yyyy-MM-dd with a 1-based month. user_time is HH:mm:ss in 24-hour form. A value
     * set before the view is created is kept, because setCurrentDateTime fills only empty ones.
     */
    public String user_date = "", user_time = "";
    //Static Values
    private static final int HOURS_IN_HALF_DAY = 12;
    private static String TAG = "Hello";
    private boolean mIsPm;
    // update am pm handler called every hour
    private static final int UPDATE_AM_PM_HANDLER_TIME_INTERVAL = 1 * 60 * 60 * 1000;
    private Handler mHandler;
    private String[] stringValues;

    {
        // Index 0 is "am" and 1 is "pm", matching Calendar.AM (0) and Calendar.PM (1). That is why
        // picker values are compared with Calendar.PM.
        stringValues = new String[]{"am", "pm"};
    }

    public DateAndTimeDialog() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: DateAndTimeDialog *********");
        // The calendar fields must be read before initTimePicker, which seeds the DatePicker from
        // them.
        initCalendar();
        // Created before initTimePicker, which posts to it.
        mHandler = new Handler();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_date_time, container, false);
        initTimePicker(rootView);
        addListner();
        setOnValueChangeListener(mHourPicker);
        setOnValueChangeListener(mMinutePicker);
        setOnValueChangeListener(mAMPMPicker);
        //Range set for hhHour picker
        setRange(mHourPicker, 1, HOURS_IN_HALF_DAY);
        // Calendar.HOUR runs 0-11, so at twelve o'clock this passes 0, below the picker minimum of
        // 1.
        setCurrentValues(mHourPicker, mCurrentHour);
        mHourPicker.setWrapSelectorWheel(true);
        //Range set for Minute Picker
        setRange(mMinutePicker, 0, 59);
        // Starts one minute after now, which initCalendar has already added.
        setCurrentValues(mMinutePicker, mCurrentMin);
        mMinutePicker.setWrapSelectorWheel(true);
        //Range set for Am_Pm picker
        setRange(mAMPMPicker, 0, stringValues.length - 1);
        mAMPMPicker.setDisplayedValues(stringValues);
        if (mCalendarAmPmValue == Calendar.AM) {
            mAMPMPicker.setValue(Calendar.AM);
        } else {
            mAMPMPicker.setValue(Calendar.PM);
        }
        mIsPm = mAMPMPicker.getValue() == Calendar.PM;
        // am/pm has only two values, so it does not wrap round.
        mAMPMPicker.setWrapSelectorWheel(false);
        //Set Current DateTime
        setCurrentDateTime();
        return rootView;

    }

    private void addListner() {
        if (ok_tv != null)
            ok_tv.setOnClickListener(this);
        if (cancel_tv != null)
            cancel_tv.setOnClickListener(this);
    }

    /**
     * get Range of NumberPicker
     *
     * @param numberPicker
     * @return
     */
    int getRange(NumberPicker numberPicker) {
        // Span between max and min, e.g. 1..12 gives 11. A null picker gives 0.
        if (numberPicker != null) {
            Log.e(TAG, "getRange: numberPicker.getMaxValue()" + numberPicker.getMaxValue());
            Log.e(TAG, "getRange: numberPicker.getMinValue()" + numberPicker.getMinValue());
            return numberPicker.getMaxValue() - numberPicker.getMinValue();
        } else {
            return 0;
        }
    }

    /**
     * Set Current values of NumberPicker
     *
     * @param numberPicker refrence of Number picker
     * @param currentValue set the value
     */
    private void setCurrentValues(NumberPicker numberPicker, int currentValue) {
        if (numberPicker != null) numberPicker.setValue(currentValue);
    }

    /**
     * Set Minimum and maximum Range of NumberPicker
     *
     * @param numberPicker NumberPicker
     * @param min    minimum Range
     * @param max    max Range
     */
    private void setRange(NumberPicker numberPicker, int min, int max) {
        if (numberPicker != null) {
            numberPicker.setMinValue(min);
            numberPicker.setMaxValue(max);
        }
    }

    /**
     * Set Listner of Value ChangeId
     *
     * @param numberPicker NumberPicker Instance
     */
    private void setOnValueChangeListener(NumberPicker numberPicker) {
        if (numberPicker != null) numberPicker.setOnValueChangedListener(this);
    }

    /**
     * Initialized TextView
     * Initlized Number picker
     *
     * @param view RootView
     */
    private void initTimePicker(View view) {
        if (view != null) {
            ok_tv = (CustomTextView) view.findViewById(R.id.ok_tv);
            cancel_tv = (CustomTextView) view.findViewById(R.id.cancel_tv);
            selectedTimeTv = (CustomTextView) view.findViewById(R.id.selectedTimeTv);
            selectedDateTv = (CustomTextView) view.findViewById(R.id.selectedDateTv);
            mHourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
            mMinutePicker = (NumberPicker) view.findViewById(R.id.mintue_picker);
            mAMPMPicker = (NumberPicker) view.findViewById(R.id.am_pm_picker);
            //DatePicker
            mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
            //Initialized Date;
            mDatePicker.init(mCurrentYear, mCurrentMonth, mCurrentDay, this);
            //Initalized Minimum Date
            mDatePicker.setMinDate(System.currentTimeMillis() - 1000);

            setDateOfDatePicker();


            // Posted once, one hour after the view is built. The runnable does not post itself
            // again, and onDestroyView removes it.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    updateElapsedAmPmControl();
                }
            }, UPDATE_AM_PM_HANDLER_TIME_INTERVAL);

        }
    }

    /**
     * set Current date of DatePicker
     */
    private void setDateOfDatePicker() {
        if (mCalendar != null && mDatePicker != null) {
            mDatePicker.updateDate(mCurrentYear, mCurrentMonth, mCurrentDay);
        }
    }

    /**
     * initalize Calendare
     */
    private void initCalendar() {
        mCalendar = Calendar.getInstance();
        // One minute after now, so a minute 59 carries into the hour, half-day and date.
        mCalendar.add(Calendar.MINUTE, 1);
        mCurrentYear = mCalendar.get(Calendar.YEAR);
        mCurrentMonth = mCalendar.get(Calendar.MONTH);
        mCurrentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendarAmPmValue = mCalendar.get(Calendar.AM_PM);
        mCurrentHour = mCalendar.get(Calendar.HOUR);
        mCurrentMin = mCalendar.get(Calendar.MINUTE);
    }

    /**
     * Get Current values date and time
     */
    private void setCurrentDateTime() {
        // Only empty values are filled, so times and dates already chosen are not overwritten.
        if (user_time.equals("")) setTimeValues();
        if (user_date.equals("")) {
            // DatePicker months are 0-based.
            int monthOfYear = mDatePicker.getMonth() + 1;
            user_date = mDatePicker.getYear() + "-" + valFormat(monthOfYear) + "-" + valFormat(mDatePicker.getDayOfMonth());
            selectedDateTv.setText(user_date);
        }

    }

    /**
     * Stores the picked time in 24-hour form and shows it in 12-hour form
     */
    private void setTimeValues() {
        // Hour to 24-hour form: 12 pm gives 12%12+12 = 12, 3 pm gives 15, 12 am gives 0 ("00"), 7
        // am gives "07".
        if (mAMPMPicker != null && mAMPMPicker.getValue() == Calendar.PM) {
            Log.e(TAG, "setCurrentDateTime: PM" + mHourPicker.getValue());
            user_time = valFormat(mHourPicker.getValue() % HOURS_IN_HALF_DAY + HOURS_IN_HALF_DAY) + ":" + valFormat(mMinutePicker.getValue()) + ":" + "00";
            Log.e(TAG, "setCurrentDateTime: pm " + user_time);

        } else {
            Log.e(TAG, "setCurrentDateTime:AM " + mHourPicker.getValue());
            user_time = valFormat(mHourPicker.getValue() % HOURS_IN_HALF_DAY) + ":" + valFormat(mMinutePicker.getValue()) + ":" + "00";
            Log.e(TAG, "setCurrentDateTime: am " + user_time);

        }
        // The display keeps the 12-hour picker value with no am/pm suffix.
        String displayTime = valFormat(mHourPicker.getValue()) + ":" + valFormat(mMinutePicker.getValue()) + ":" + "00";
        selectedTimeTv.setText(displayTime);

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.hour_picker:
                /**Show the current time of ToDay*/
                if (mCalendar != null && DateUtils.isToday(mCalendar.getTimeInMillis())) {
                    mCurrentHour = mCalendar.get(Calendar.HOUR);
                    if (!isAM()) {
                        // Today in the afternoon, hours at or before the current hour snap back to
                        // it.
                        if (newVal <= mCurrentHour) {
                            mHourPicker.setValue(mCurrentHour);
                        }
                        // Moving between 11 and 12 crosses into the other half-day.
                        if ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11)) {

                            if (mAMPMPicker.getValue() == Calendar.PM)
                                mHourPicker.setValue(mCurrentHour);
                            updateElapsedAmPmControl();

                        }

                    } else {
                        if (newVal <= mCurrentHour && !mIsPm) {
                            mHourPicker.setValue(mCurrentHour);
                        }

                        if ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11)) {
                            if (mAMPMPicker.getValue() == Calendar.PM)
                                mHourPicker.setValue(mCurrentHour);
                            mIsPm = !mIsPm;
                            updateAmPmControl();
                        }
                    }
                } else if (mCalendar != null && !DateUtils.isToday(mCalendar.getTimeInMillis())) {
                    if ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11)) {
                        // toggle AM/PM
                        mIsPm = !mIsPm;
                        updateAmPmControl();
                    }
                }
                Log.e(TAG, "onValueChange: Hour" + mHourPicker.getValue());
                setTimeValues();
                break;
            case R.id.mintue_picker:
                final int minMinute = mMinutePicker.getMinValue();
                final int maxMinute = mMinutePicker.getMaxValue();
                // Calendar.HOUR gives 0 for twelve o'clock. It is turned into 12 to match the
                // picker's 1-12 scale.
                mCurrentHour = mCalendar.get(Calendar.HOUR);
                if (mCurrentHour == 0) mCurrentHour = mCurrentHour + HOURS_IN_HALF_DAY;
                mCurrentMin = mCalendar.get(Calendar.MINUTE);
                if (mCalendar != null && DateUtils.isToday(mCalendar.getTimeInMillis())) {
                    if (mHourPicker.getValue() == mCurrentHour) {
                        // In the current hour of today, minutes at or before the current minute
                        // snap back to it.
                        if (mMinutePicker.getValue() <= mCurrentMin)
                            mMinutePicker.setValue(mCurrentMin);
                        else mMinutePicker.setValue(newVal);
                    } else {
                        mMinutePicker.setValue(newVal);
                    }
                }
                // Wrapping 59 to 0 moves the hour forward. Wrapping 0 to 59 moves it back.
                // Crossing 11/12 flips the half-day, e.g. 11:59 to 12:00.
                if (oldVal == maxMinute && newVal == minMinute) {
                    int newHour = mHourPicker.getValue() + 1;
                    if (newHour == HOURS_IN_HALF_DAY) {
                        // toggle AM/PM
                        mIsPm = !mIsPm;
                        updateAmPmControl();
                    }
                    mHourPicker.setValue(newHour);
                    if (mHourPicker.getValue() != mCurrentHour) {
                        mMinutePicker.setValue(newVal);
                    }

                } else if (oldVal == minMinute && newVal == maxMinute) {
                    int newHour = mHourPicker.getValue() - 1;
                    if (newHour == HOURS_IN_HALF_DAY - 1) {
                        // toggle AM/PM
                        mIsPm = !mIsPm;
                        updateAmPmControl();
                    }
                    mHourPicker.setValue(newHour);
                }
                Log.e(TAG, "onValueChange: MinutePicker" + mMinutePicker.getValue());

                setTimeValues();
                break;
            case R.id.am_pm_picker:
                /**This way it show complete time when click on the current date*/
                if (mCalendar != null && DateUtils.isToday(mCalendar.getTimeInMillis())) {
                    // For today, any change is reset to the half-day of the stored calendar time.
                    updateElapsedAmPmControl();
                }
                mIsPm = mAMPMPicker.getValue() == Calendar.PM;
                setTimeValues();
                break;
        }
    }

    /**
     * Set Current day of Am_Pm if cuurent day is less than current
     */
    private void updateElapsedAmPmControl() {
        // Sets the am/pm picker from mCalendar's half-day, not from any user choice.
        if (mCalendar != null) {
            mCalendarAmPmValue = mCalendar.get(Calendar.AM_PM);
            if (mAMPMPicker != null) {

                if (mCalendarAmPmValue == Calendar.AM) {


                    mAMPMPicker.setValue(Calendar.AM);

                } else mAMPMPicker.setValue(Calendar.PM);
            }
        }
    }

    /**
     * Update Current Day inot Am_Pm
     */
    private void updateAmPmControl() {
        // mIsPm true selects index 1 ("pm") and false selects index 0 ("am"). mIsPm is set from the
        // picker when the view is built and when the am/pm picker turns.
        if (mCalendar != null) {
            mCalendarAmPmValue = mCalendar.get(Calendar.AM_PM);
            int newValue = mIsPm ? Calendar.PM : Calendar.AM;
            if (mAMPMPicker != null)
                mAMPMPicker.setValue(newValue);
        }
    }

    /**
     * check weather is AM
     *
     * @return boolean on certain cases
     */
    private boolean isAM() {
        // Reads mCalendar, not the picker. Returns false when there is no calendar.
        if (mCalendar != null) {
            mCalendarAmPmValue = mCalendar.get(Calendar.AM_PM);
            if (mCalendarAmPmValue == Calendar.AM) {


                return true;

            }
        }
        return false;
    }

    /**
     * 24-hour to 12-hour with suffix: 0:05 gives "12:05 AM", 12:05 gives "12:05 PM", 13:05 gives
     * "1:05 PM". This writes user_time in display form rather than HH:mm:ss.
     */
    private void updateTime(int hours, int mins) {
        String timeSet = "";
        if (hours > HOURS_IN_HALF_DAY) {
            hours -= HOURS_IN_HALF_DAY;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += HOURS_IN_HALF_DAY;
            timeSet = "AM";
        } else if (hours == HOURS_IN_HALF_DAY) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        user_time = String.valueOf(hours) + ':'
                + minutes + " " + timeSet;

        selectedTimeTv.setText(user_time);

    }

    /**
     * change val format of Date And Time
     *
     * @param val value to pad to two digits
     * @return return String
     */
    public String valFormat(int val) {
        // Values up to 9 get a leading zero: 7 gives "07", 12 gives "12".
        return (val <= 9) ? "0" + val : "" + val;
    }

    /**
     * set Current Date on change of day month and Year of DatePicker
     *
     * @param view
     * @param year       Year of DatePicker
     * @param monthOfYear Month of DatePicker
     * @param dayOfMonth Day of DatePicke`
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Keeps mCalendar on the picked date so the isToday checks follow the user's choice.
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        user_date = year + "-" + valFormat(monthOfYear + 1) + "-" + valFormat(dayOfMonth);
        selectedDateTv.setText(user_date);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancel and close DateTime Dialog
     *
     * @param v ok and cancel button
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                Intent intent = new Intent();
                intent.putExtra("DATE", user_date);
                intent.putExtra("TIME", user_time);
                // Result code 111 with extras DATE and TIME. A target fragment must be set.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 111, intent);
                dismiss();
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }

}
