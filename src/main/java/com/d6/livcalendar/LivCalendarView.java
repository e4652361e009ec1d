/*
 * Draws a month calendar built entirely from views made in code: a header with arrows and the
 * month name, a row of weekday names, and a grid of day numbers. createDateNumbers builds the grid
 * from the shared calendarMonth, selectedDate and calendarEvents state. Every change swaps in a
 * new grid inside datesContainer rather than editing cells. Arrow taps shift calendarMonth and
 * slide the new grid over the old one, while date taps record selectedDate and rebuild the grid in
 * place. Events are stored as midnight timestamps, and adding them only marks the grid stale until
 * the next month change or a resetNumbers call.
 */
package com.d6.livcalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar view built from layouts in code.
 *
 */
public class LivCalendarView extends LinearLayout {

    /**
     * Listener for month and day changes
     */
    public interface OnCustomEventListener {
        /**
         * Fired after an arrow changes the displayed month, and also when the month label is
         * tapped, before the selection is cleared.
         */
        void onMonthChange();
        /**
         * Fired after a date tap, once selectedDate is set and the grid has been rebuilt, so
         * getCurrentDay can be read here.
         */
        void onDayChange();
    }

    /**
     * A RelativeLayout, so the outgoing and incoming grids can overlap while they slide during
     * animateDates.
     */
    private RelativeLayout datesContainer;          //layout containing all date text view

    private TextView monthLabel;                    //label for current month

    /**
     * The month being displayed; its day-of-month field is ignored by the grid, which works on a
     * copy moved to day 1.
     */
    private Calendar calendarMonth;                 //calendar instance referring for each create of dates view

    /**
     * Null until a date is tapped; tapping the month label or moving to the next month sets it
     * back to null.
     */
    private Calendar selectedDate;                  //store selected date

    /**
     * Captured once at construction; supplies today's month and day for highlighting and the year
     * that month navigation is pinned to.
     */
    private Calendar calendar;                      //instance of current calendar

    private OnCustomEventListener listener;         //custom event listener

    /**
     * The grid currently shown; it is replaced, not updated, on every rebuild.
     */
    private View currentDatesView;                  //current dates view reference

    /**
     * Indexed by calendarStartingDay, so index 0 (Monday) matches case 0 in createDateNumbers.
     */
    private final static String[] dayNames = { "MON", "TUE", "WED", "THU", "FRI",
            "SAT", "SUN" };

    /**
     * Each entry must be local midnight with zero milliseconds, because the grid looks up exact
     * values with contains.
     */
    private ArrayList<Long> calendarEvents;     //store event for each date

    /**
     * 0 means Monday through 6 meaning Sunday, used both for the weekday header rotation and for
     * setFirstDayOfWeek.
     */
    private int calendarStartingDay = 0;

    private int textColor;

    private int currentTextColor;

    private int hightlightTextColor;

    private int currentBackgroundColor;

    /**
     * Set when events are added; checked and cleared at the end of the next slide-out animation.
     */
    private Boolean eventsAdded = false;

    /**
     * Calendar view constructor
     */
    public LivCalendarView(Context context) {
        super(context);
        // With null attributes, every styled value below falls back to its default.
        init(null);
    }

    public LivCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LivCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public LivCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        //get calendar instance
        calendar = Calendar.getInstance();
        // Both calendars start at the current time, so the first grid shows this month.
        calendarMonth = Calendar.getInstance();
        calendarEvents = new ArrayList<>();

        // The attribute values must be read before the grid is built, because createDateNumbers
        // uses the colours and starting day.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.LivCalendarView, 0, 0);

        try {
            calendarStartingDay = a.getInt(R.styleable.LivCalendarView_calendar_starting_day, 0);
            textColor = a.getColor(R.styleable.LivCalendarView_calendar_text_color, Color.BLACK);
            currentTextColor = a.getColor(R.styleable.LivCalendarView_calendar_current_day_text_color, Color.WHITE);
            hightlightTextColor = a.getColor(R.styleable.LivCalendarView_calendar_highlight_day_text_color, Color.GRAY);
            currentBackgroundColor = a.getColor(R.styleable.LivCalendarView_calendar_current_day_background_color, Color.GRAY);
        } finally {
            // Releases the TypedArray even if a read throws.
            a.recycle();
        }

        //set orientation
        setOrientation(VERTICAL);

        //get dates view
        currentDatesView = createDateNumbers();

        //add views
        addView(createMonthPicker());
        addView(buildWeekView());

        datesContainer = new RelativeLayout(getContext());
        datesContainer.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        // Later grids are added to and removed from this container, never from the outer layout.
        datesContainer.addView(currentDatesView);

        addView(datesContainer);
    }

    /**
     * Builds the weekday header row followed by a grey divider line.
     */
    private View buildWeekView() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout horizontalLinearLayout = new LinearLayout(getContext());
        horizontalLinearLayout.setOrientation(HORIZONTAL);

        for (int i = 0; i < 7; i++) {

            // The starting day rotates the name list, so a starting day of 3 gives THU, FRI, SAT,
            // SUN, MON, TUE, WED.
            int weekIndex = calendarStartingDay + i;

            if(weekIndex >= 7) {
                weekIndex = weekIndex - 7;
            }

            TextView dayOfWeek = new TextView(getContext());
            dayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.date_text_size));
            dayOfWeek.setText(dayNames[weekIndex]);
            // Zero width with weight 1 gives each of the seven names an equal share of the row.
            dayOfWeek.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    1));
            dayOfWeek.setTypeface(TypeFaces.get(getContext(), "Roboto/ROBOTO-REGULAR.TTF"));
            dayOfWeek.setGravity(Gravity.CENTER);
            dayOfWeek.setTextColor(getResources().getColor(android.R.color.black));
            horizontalLinearLayout.addView(dayOfWeek);
        }

        container.addView(horizontalLinearLayout);

        View line = new View(getContext());
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.calendar_heading_line_height)));
        line.setBackgroundColor(Color.GRAY);

        int padding = getResources().getDimensionPixelSize(R.dimen.calendar_heading_line_padding);

        // The cast holds because the line's params are LinearLayout.LayoutParams, which extend
        // MarginLayoutParams.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) line.getLayoutParams();
        marginLayoutParams.setMargins(padding, padding, padding, padding);

        container.addView(line);

        return container;
    }

    /**
     * Build components for month picker view
     * @return View
     */
    private View createMonthPicker() {
        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // Each arrow sits in a weighted wrapper that takes half of the width left over by the
        // label, centring the month name.
        LinearLayout buttonLeft = new LinearLayout(getContext());
        buttonLeft.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1));

        ImageView buttonLeftImage = new ImageView(getContext());
        buttonLeftImage.setImageResource(R.drawable.left_arrow);
        buttonLeftImage.setLayoutParams(new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.hakkie_size),
                getResources().getDimensionPixelSize(R.dimen.hakkie_size)));

        buttonLeft.addView(buttonLeftImage);
        // Lets the arrow image show the pressed state of its parent when the row is touched.
        buttonLeft.setDuplicateParentStateEnabled(true);

        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPreviousMonth();
            }
        });

        container.addView(buttonLeft);

        monthLabel = new TextView(getContext());
        monthLabel.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Locale.US fixes the month name to English regardless of the device locale.
        monthLabel.setText(calendarMonth.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US));
        monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.month_text_size));
        monthLabel.setTextColor(textColor);
        monthLabel.setTypeface(TypeFaces.get(getContext(), "Roboto/ROBOTO-BOLD.TTF"));
        monthLabel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onMonthChange();
                }
                selectedDate = null;
                resetNumbers();
            }
        });

        container.addView(monthLabel);

        LinearLayout buttonRight = new LinearLayout(getContext());
        // Pushes the right arrow to the far edge of its half.
        buttonRight.setGravity(Gravity.RIGHT);
        buttonRight.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1));

        ImageView buttonRightImage = new ImageView(getContext());
        buttonRightImage.setImageResource(R.drawable.right_arrow);
        buttonRightImage.setLayoutParams(new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.hakkie_size),
                getResources().getDimensionPixelSize(R.dimen.hakkie_size)));

        buttonRight.addView(buttonRightImage);
        buttonRight.setDuplicateParentStateEnabled(true);

        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectNextMonth();
            }
        });

        container.addView(buttonRight);

        return container;
    }

    /**
     * Create all date numbers views
     * @return container view which contains all date text views
     */
    private View createDateNumbers() {
        // clone current calendar
        Calendar tempCalendar = (Calendar) calendarMonth.clone();

        // This mapping must match the rotation in buildWeekView, or the grid columns will not line
        // up under the weekday names.
        switch (calendarStartingDay) {
            case 0: tempCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case 1: tempCalendar.setFirstDayOfWeek(Calendar.TUESDAY);
                break;
            case 2: tempCalendar.setFirstDayOfWeek(Calendar.WEDNESDAY);
                break;
            case 3: tempCalendar.setFirstDayOfWeek(Calendar.THURSDAY);
                break;
            case 4: tempCalendar.setFirstDayOfWeek(Calendar.FRIDAY);
                break;
            case 5: tempCalendar.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
            case 6: tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
        }
        // the week holding the 1st is the first row in any locale, so the weeks counted are the rows
        tempCalendar.setMinimalDaysInFirstWeek(1);

        //update calendar date to first day
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);

        //get actual max week of month
        int maxWeeks = tempCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH);

        //get current month
        int currentMonth = tempCalendar.get(Calendar.MONTH);

        //create main container for all views
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        //loop through amount of week in month
        for (int i = 0; i < maxWeeks; i++) {

            LinearLayout weekLine = new LinearLayout(getContext());
            weekLine.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(weekLine);

            // Later rows hold a full week of seven cells.
            int daysInWeek = tempCalendar.getActualMaximum(Calendar.DAY_OF_WEEK);

            if(i == 0) {
                // For the first row, this finds how many days the month has in its first week.
                // With Monday first and the 1st on a Wednesday, (7 - (4 - 2)) % 7 = 5 dates, after
                // 7 - 5 = 2 blank cells. If the 1st falls on the first day of the week, the result
                // is 0, which means a full row with no blanks.
                int firstDay = tempCalendar.getFirstDayOfWeek();
                daysInWeek = (7 - (tempCalendar.get(Calendar.DAY_OF_WEEK) - firstDay)) % 7;

                if(daysInWeek == 0) {
                    daysInWeek = 7;
                }
                else {
                    for (int j = 0; j < (7 - daysInWeek); j++) {
                        // Leading blanks use weight 1 and match the row height, so each takes one
                        // column.
                        View blankDate = new View(getContext());
                        blankDate.setLayoutParams(new LinearLayout.LayoutParams(
                                0,
                                LayoutParams.MATCH_PARENT,
                                1));
                        weekLine.addView(blankDate);
                    }
                }
            }

            // Each pass draws one cell and then advances the copy by one day, so the copy always
            // holds the date of the next cell.
            for (int j = 0; j < daysInWeek; j++) {

                if (tempCalendar.get(Calendar.MONTH) == currentMonth) {

                    TextView date = new TextView(getContext());
                    // Pads to two digits, so the 5th shows as "05"; the click handler parses this
                    // text back into a number.
                    date.setText(String.format("%02d", tempCalendar.get(Calendar.DATE)));
                    date.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    date.setTypeface(TypeFaces.get(getContext(), "Roboto/ROBOTOCONDENSED-REGULAR.TTF"));
                    date.setGravity(Gravity.CENTER);
                    date.setTextColor(textColor);
                    date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.date_text_size));

                    // Only the month and day fields are compared with today, and the today style
                    // takes priority over the selected and event styles.
                    if (tempCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && tempCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(
                            Calendar.DAY_OF_MONTH)) {
                        //if today date, set different background and text color
                        date.setBackgroundColor(currentBackgroundColor);
                        date.setTextColor(currentTextColor);
                    } else if (selectedDate != null && tempCalendar.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) && tempCalendar.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH)) {
                        //if selected date, set different background and text color
                        date.setBackgroundColor(hightlightTextColor);
                        date.setTextColor(currentTextColor);
                    } else {
                        //update time to 00:00:00 for comparison of timestamp
                        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        tempCalendar.set(Calendar.MINUTE, 0);
                        tempCalendar.set(Calendar.SECOND, 0);
                        tempCalendar.set(Calendar.MILLISECOND, 0);

                        //check whether there is any events at the corresponding date (timestamp), if found any just set different text color to indicate there is an event at this date
                        if (calendarEvents.contains(tempCalendar.getTimeInMillis())) {
                            date.setTextColor(hightlightTextColor);
                        }
                    }

                    int padding = getResources().getDimensionPixelSize(R.dimen.date_text_padding);

                    date.setPadding(padding,
                            padding,
                            padding,
                            padding);

                    // The handler reads the day from the tapped view's own text rather than from
                    // the loop variable, which has moved on by the time of the tap.
                    date.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copying calendarMonth gives the selection the displayed year and
                            // month, with the day then replaced by the tapped number.
                            selectedDate = (Calendar) calendarMonth.clone();
                            selectedDate.set(Calendar.DATE, Integer.parseInt(((TextView) v).getText().toString()));
                            // The grid is rebuilt so the new selection is highlighted before the
                            // listener is told.
                            resetNumbers();
                            if (listener != null) {
                                listener.onDayChange();
                            }
                        }
                    });

                    weekLine.addView(date);
                } else {
                    //if it is not in selected month, just create an empty view with zero height and no text
                    View blankDate = new View(getContext());
                    // Trailing blanks after the month's last day have zero height, so they hold a
                    // column without adding height to the row.
                    blankDate.setLayoutParams(new LinearLayout.LayoutParams(
                            0,
                            0,
                            1));
                    weekLine.addView(blankDate);
                }

                // Adding to DAY_OF_WEEK moves the date forward one day and rolls over into the
                // next month, which the month check above then treats as blank.
                tempCalendar.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        return container;
    }

    /**
     * Store an event for the given month and day of the current year
     */
    private void addEventToArray(int month, int dayOfMonth) {
        // The year always comes from the current date, so events can only be placed in this year.
        Calendar tempCalendar = Calendar.getInstance();
        // month is zero-based as in Calendar.MONTH. For example, month 2 and dayOfMonth 5 store midnight
        // on 5 March of this year.
        tempCalendar.set(tempCalendar.get(Calendar.YEAR), month, dayOfMonth, 0, 0, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);
        calendarEvents.add(tempCalendar.getTimeInMillis());
    }

    /**
     * Select the next month
     */
    private void selectNextMonth() {
        // The selection is dropped before the month moves, so the new grid shows no highlighted
        // date.
        selectedDate = null;
        calendarMonth.add(Calendar.MONTH, 1);
        // Pinning the year to the current one means stepping forward from December lands on
        // January of that same year.
        calendarMonth.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        monthLabel.setText(calendarMonth.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US));
        animateDates(true);
        if (listener != null) {
            listener.onMonthChange();
        }
    }

    /**
     * Select the previous month
     */
    private void selectPreviousMonth() {
        // Unlike the forward step, this leaves selectedDate in place; the new grid highlights the
        // same month and day if that date is visible.
        calendarMonth.add(Calendar.MONTH, -1);
        // Stepping back from January gives December of the current year, because the year is reset
        // after the subtraction.
        calendarMonth.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        monthLabel.setText(calendarMonth.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US));
        animateDates(false);
        if (listener != null) {
            listener.onMonthChange();
        }
    }

    /**
     * Slide in the new created dates view and slide out the old one
     * @param left true to slide to the left
     */
    private void animateDates(boolean left) {
        int animationIn;
        int animationOut;

        if(left) {
            animationIn = R.anim.slide_left_in;
            animationOut = R.anim.slide_left_out;
        }
        else {
            animationIn = R.anim.slide_right_in;
            animationOut = R.anim.slide_right_out;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), animationOut);
        // Keeps a reference to the outgoing grid, because currentDatesView is reassigned before
        // this animation ends.
        final View oldDatesView = currentDatesView;

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted instead of done inside the animation callback, which runs
                // while the view tree is being drawn.
                datesContainer.post(new Runnable() {

                    @Override
                    public void run() {
                        datesContainer.removeView(oldDatesView);
                    }
                });
                // Events added since the last change trigger one more rebuild here, after the
                // slide ends, so the new grid shows them.
                if(eventsAdded) notifyView();
                eventsAdded = false;
            }
        });
        // The old grid starts sliding out first; the new grid is then built from the already
        // shifted calendarMonth and added on top to slide in.
        currentDatesView.startAnimation(animation);
        currentDatesView = createDateNumbers();
        animation = AnimationUtils.loadAnimation(getContext(), animationIn);
        datesContainer.addView(currentDatesView);
        currentDatesView.startAnimation(animation);
    }

    /**
     * The value is stored as given; it is marked on the grid only if it equals the local midnight
     * timestamp of a day.
     */
    public void addEvent(long event) {
        // No redraw happens here; the grid updates at the end of the next month animation, or when
        // resetNumbers is called.
        calendarEvents.add(event);
        eventsAdded = true;
    }

    /**
     * Public method to be called by parent activity to add events (dates) on the calendar
     * @param listOfDates days of the month that have events
     */
    public void addEvents(final int month, final ArrayList<Integer> listOfDates) {

        // Each day number goes through addEventToArray, which pins the year to the current one and
        // the time to midnight.
        for (final int dayOfMonth : listOfDates) {
            addEventToArray(month, dayOfMonth);
        }

        eventsAdded = true;
    }

    /**
     * Rebuilds the grid by appending the new one, which stays on top since it is the last child
     * added.
     */
    private void notifyView() {
        datesContainer.removeView(currentDatesView);
        currentDatesView = createDateNumbers();
        datesContainer.addView(currentDatesView);
    }

    /**
     * Setter for custom event listener
     */
    public void setCustomEventListener(OnCustomEventListener eventListener) {
        listener = eventListener;
    }

    /**
     * Getter for current month
     */
    public int getCurrentMonth() {
        // Zero-based, as in Calendar.MONTH.
        return calendarMonth.get(Calendar.MONTH);
    }

    /**
     * Getter for current day
     */
    public int getCurrentDay() {
        // selectedDate is null until a date is tapped, so this is only meaningful after
        // onDayChange.
        return selectedDate.get(Calendar.DATE);
    }

    public void resetNumbers() {
        // The old grid's position is kept so the new one goes back at the same stacking order. If
        // the grid is not a child, the index is -1, which adds the new grid at the end.
        int index = datesContainer.indexOfChild(currentDatesView);

        datesContainer.removeView(currentDatesView);
        currentDatesView = createDateNumbers();
        datesContainer.addView(currentDatesView, index);
    }
}
