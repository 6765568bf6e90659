/*
 * Builds the 30 days starting today as MyTime entries, each holding an index (offset from today),
 * year, month, day and a label such as "5月2日", with 今天, 明天 and 后天 added to the first three. The
 * current date comes from Calendar, and getDaysInMonth supplies month lengths so that offsets past
 * the end of the month roll into the next one.
 */
package com.talledex.rsworker.utils;

import com.talledex.rsworker.model.MyTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YuyueUtils {


    public static List<MyTime> getData(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence +1.
        int month = c.get(Calendar.MONTH) + 1;//获取当前月份
        int day = c.get(Calendar.DAY_OF_MONTH);//获取日期
        List<MyTime> list = new ArrayList<MyTime>();

        // daysInMonth always holds the length of the month that month currently names.
        int daysInMonth = getDaysInMonth(year, month);
        int d;
        String time;
        for (int i = 0; i < 30; i++) {
            // Once the offset passes both this month and the next, the anchor moves one month on.
            // For example, from Jan 31 in a common year, i=29 gives 60 > 31+28, so day becomes 0
            // and month becomes 2 (28 days). Then 0+29 > 28 picks the next-month branch: 3月1日.
            if (day + i > daysInMonth + getDaysInMonth(year, month + 1)) {//下个月已过完（1月31日起，平年2月只有28天）
                day -= daysInMonth;
                month++;
                daysInMonth = getDaysInMonth(year, month);
            }
            // The offset lands in the month after month; its day number is day - daysInMonth + i.
            // For example, from Apr 25 with i=7: 32 > 30, so the label is 5月2日.
            if (day + i > daysInMonth) {
                // From December the following month is January of year+1.
                if (month == 12) {
                    // No 今天 case is needed here, because at i=0 day never exceeds daysInMonth, so
                    // offset 0 always takes the same-month branch.
                    if (i == 1) {
                        time = 1 + "月" + (day - daysInMonth + i) + "日(明天)";
                    } else if (i == 2) {
                        time = 1 + "月" + (day - daysInMonth + i) + "日(后天)";
                    } else {
                        time = 1 + "月" + (day - daysInMonth + i) + "日";
                    }
                    MyTime myTime = new MyTime();
                    myTime.setIndex(i);
                    myTime.setYear(year+1);
                    myTime.setMonth(1);
                    myTime.setDay(day-daysInMonth+i);
                    myTime.setTime(time);
                    list.add(myTime);
                }else {
                    if (i == 1) {
                        time = (month + 1) + "月" + (day - daysInMonth + i) + "日(明天)";
                    } else if (i == 2) {
                        time = (month + 1) + "月" + (day - daysInMonth + i) + "日(后天)";
                    } else {
                        time = (month + 1) + "月" + (day- daysInMonth + i) + "日";
                    }
                    MyTime myTime = new MyTime();
                    myTime.setIndex(i);
                    myTime.setYear(year);
                    myTime.setMonth(month+1);
                    myTime.setDay(day - daysInMonth+i);
                    myTime.setTime(time);
                    list.add(myTime);
                }

            } else {
                // The offset stays inside the current month, so the day is just day+i.
                d = day+i;
                if (i == 0) {
                    time = month + "月" + (d) + "日(今天)";
                } else if (i == 1) {
                    time = month + "月" + (d) + "日(明天)";
                } else if (i == 2) {
                    time = month + "月" + (d) + "日(后天)";
                } else {
                    time = month + "月" + (d) + "日";
                }
                MyTime myTime = new MyTime();
                myTime.setIndex(i);
                myTime.setYear(year);
                myTime.setMonth(month);
                myTime.setDay(d);
                myTime.setTime(time);
                list.add(myTime);
            }
        }
        return list;
    }


    /**
     * Leap years follow the Gregorian rule: divisible by 4 and not by 100, unless also by 400. So
     * 2000 has 29 days in February and 1900 has 28. Any month outside 1–12, such as 13, falls to
     * the default and gets 30.
     */
    public static int getDaysInMonth(int year, int month) {
        int day;
        boolean isLeapyear = false;
        if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
            isLeapyear = true;
        } else {
            isLeapyear = false;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                if (isLeapyear) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }
}
