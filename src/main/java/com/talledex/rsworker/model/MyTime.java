/*
 * Holds one selectable day: the numeric fields give the date string and time gives the label.
 */
package com.talledex.rsworker.model;

import java.util.Locale;

/**
 * One day of the appointment wheel. getDate() is the day in DateUtils.getDay()'s format
 * (yyyy-MM-dd); toString() is the label the wheel shows, e.g. "5月3日(今天)".
 */
public class MyTime {
    private int index;
    private int year;
    private int month;
    private int day;
    private String time;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        // Pads the year to four digits and month and day to two, so month 5 prints as "05"; month
        // is printed as stored, so it must already count from 1.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }

    @Override
    public String toString() {
        // Returns null until setTime is called.
        return time;
    }
}
