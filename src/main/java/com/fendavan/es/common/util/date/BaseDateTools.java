/*
 * Static date helpers that work in the device's default time zone: the bounds of a day as epoch
 * milliseconds, dates built from day numbers, calendar-day comparison, and dates named for tests
 * that are either the current time or offset from it, some by a random amount. Each call creates
 * its own Calendar, so calls share no state.
 */
package com.fendavan.es.common.util.date;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BaseDateTools {

	public static IDayLimits getLimits(Date date){
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		// Clearing the time fields gives local midnight at the start of the date's day; for
		// example, 14:30 becomes 00:00 of that same day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		final long start = c.getTimeInMillis();
		// Setting hour 24 makes the lenient calendar roll over to midnight of the next day, so the
		// span covers one calendar day, which is not always 24 hours when daylight saving changes.
		c.set(Calendar.HOUR_OF_DAY, 24);
		final long end = c.getTimeInMillis();
		
		return new IDayLimits() {
			
			@Override
			public long getStartLimit() {
				return start;
			}
			
			@Override
			public long getEndLimit() {
				return end;
			}
		};
	}
	
	public static IDayLimits getTodayLimits(){
		return getLimits(new Date(System.currentTimeMillis()));
	}
	
	public static Date getDate(int mYear, int mMonth, int mDay){
		Calendar cal = Calendar.getInstance();
	
		// mMonth is 1-based and is converted here to Calendar's 0-based month. Hours, minutes and
		// seconds keep the current time of day.
		cal.set(mYear, mMonth -1, mDay);

		return cal.getTime();
	}
	
	public static Date getTestStartDate(){
		return new Date(System.currentTimeMillis());
	}
	
	public static Date getTestEndDate(Date startDate){
		
		Calendar c = new GregorianCalendar();
		c.setTime(startDate);
		// Adds a random whole number of days from 0 to 99.
		c.add(Calendar.DAY_OF_YEAR, (int)(Math.random()*100));
		return c.getTime();
	}
	
	public static Date getPastdDate(){
		
		Calendar c = new GregorianCalendar();
		c.setTime(new Date(System.currentTimeMillis()));
		// The cast truncates toward zero, so this moves back between 0 and 999 days.
		c.add(Calendar.DAY_OF_YEAR, (int) (Math.random()*-1000));
		return c.getTime();
	}
	
	public static Date getTestYesterday(){
		Calendar c = new GregorianCalendar();
		c.setTime(new Date(System.currentTimeMillis()));
		// Moves back exactly 24 hours from now, not to the start of the previous calendar day.
		c.add(Calendar.HOUR, -24);
		return c.getTime();
	}
	
	public static Date getTestHistory(int history){
		Calendar c = new GregorianCalendar();
		c.setTime(new Date(System.currentTimeMillis()));
		// Moves back history times 24 hours; a negative history moves forward instead.
		c.add(Calendar.HOUR, history*-24);
		return c.getTime();
	}
	
	public static Date getTestToday(){
		return new Date(System.currentTimeMillis());
	}
	
	
	public static Date getTestTomorrow(){
		Calendar c = new GregorianCalendar();
		c.setTime(new Date(System.currentTimeMillis()));
		c.add(Calendar.HOUR, 24);
		
		return c.getTime();
	}
	
	
	
	
	/**
	 * True only when date1 falls on an earlier calendar day than date2. Time of day is ignored, so
	 * two times on the same day return false.
	 */
	public static boolean isPastDate(Date date1, Date date2){
		
		GregorianCalendar cal1 = new GregorianCalendar();
		cal1.setTime(date1);
		
		GregorianCalendar cal2 = new GregorianCalendar();
		cal2.setTime(date2);

		
		if(cal1.get(Calendar.YEAR)<cal2.get(Calendar.YEAR))
			return true;
		
		if(cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR)<cal2.get(Calendar.DAY_OF_YEAR))
			return true;
		
		return false;
	}
	
	public static boolean isPastDate(Date date){
		return isPastDate(date, getTestToday());
	}
}
