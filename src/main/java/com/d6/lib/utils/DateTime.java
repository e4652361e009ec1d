/*
 * Turns a past timestamp in milliseconds into a short relative label, such as minutes or days ago,
 * or into a full date once it is more than a week old. The difference from the current time is
 * taken once in the constructor, so a reused DateTime keeps reporting the age it had when it was
 * created.
 */
package com.d6.lib.utils;

import android.content.Context;

import com.d6.lib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {

    private Context context;

    public static final long SECONDS = 60;
    /**
     * MINUTES equals SECONDS (60), so ONE_MINUTE is 60,000 ms, ONE_HOUR is 3,600,000, ONE_DAY is
     * 86,400,000 and ONE_WEEK is 604,800,000.
     */
    public static final long MINUTES = SECONDS;
    public static final long HOURS = 24;


    public static final long ONE_SECOND = 1000L;
    public static final long ONE_MINUTE = ONE_SECOND * SECONDS;
    public static final long ONE_HOUR = ONE_MINUTE * MINUTES;
    public static final long ONE_DAY = ONE_HOUR * HOURS;
    public static final long ONE_WEEK = ONE_DAY * 7;

    private Long timeDifference;
    private Long time;

    private Calendar calendar = Calendar.getInstance();

    public DateTime(Context context, Long time){
        this.time = time;
        this.timeDifference = calendar.getTimeInMillis() - time;

        this.context = context;
    }

    public String getTimeString(){
        String outPut;
        // Thresholds use strict greater-than: a difference of exactly 60,000 ms falls into the
        // seconds branch and reads "60" followed by the now string.
        if (timeDifference > ONE_MINUTE) {
            if(timeDifference > ONE_HOUR){
                if(timeDifference > ONE_DAY){
                    if(timeDifference > ONE_WEEK){
                        outPut = calculateDate();
                    }else {
                        // Whole days come from integer division: 259,200,000 ms gives 3 and the
                        // plural string, and a count of 1 selects the singular string.
                        String value = String.valueOf(calculateDays());
                        if(value.equals("1")){
                            outPut = String.format(context.getString(R.string.day_ago),Integer.parseInt(value));
                        } else {
                            outPut = String.format(context.getString(R.string.days_ago),Integer.parseInt(value));
                        }

                    }
                }else {
                    String value = String.valueOf(calculateHours());
                    if(value.equals("1")){
                        outPut = String.format(context.getString(R.string.hour_ago),Integer.parseInt(value));
                    } else if(value.equals("0")){
                        outPut = String.format(context.getString(R.string.hours_ago),24);
                    } else {
                        outPut = String.format(context.getString(R.string.hours_ago), Integer.parseInt(value));
                    }

                }
            }else {
                // For 90,000 ms the division gives 1, which selects the singular minute string.
                String value = String.valueOf(calculateMinutes());
                if(value.equals("1")){
                    outPut = String.format(context.getString(R.string.minute_ago),Integer.parseInt(value));
                } else {
                    outPut = String.format(context.getString(R.string.minutes_ago),Integer.parseInt(value));
                }

            }
        } else{
            // The seconds count is put in front of the now string; a future timestamp gives a
            // negative difference and also lands here.
            outPut = calculateSeconds()+context.getString(R.string.now);
        }
        return outPut;

    }

    private String calculateSeconds(){
        return String.valueOf((timeDifference / ONE_SECOND));
    }

    private String calculateMinutes(){
        return String.valueOf((timeDifference / ONE_MINUTE));
    }

    private String calculateHours(){
        return String.valueOf((timeDifference / ONE_HOUR));
    }

    private String calculateDays(){
        return String.valueOf((timeDifference / ONE_DAY));
    }

    public String calculateDate(){
        // Formats the date as day number, full month name and four-digit year, using the default
        // locale.
        SimpleDateFormat sf = new SimpleDateFormat("d MMMM yyyy") ;
        Date date = new Date (time);
        return sf.format(date);
    }
}
