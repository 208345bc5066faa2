package ch.veltavan.ivy.application.calendar.impl;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Computes the date of Easter Sunday in the Gregorian calendar.
 */
final class Easter
{
  private static final int FIRST_GREGORIAN_YEAR = 1583;

  private Easter()
  {
  }

  /**
   * @param year a year of the Gregorian calendar (1583 or later)
   * @return Easter Sunday of the year
   * @throws IllegalArgumentException if the year is before 1583
   */
  static Calendar findHolyDay(int year)
  {
    if (year < FIRST_GREGORIAN_YEAR)
    {
      throw new IllegalArgumentException("Easter is computed for Gregorian years (1583 or later) only, not for " + year);
    }
    // Anonymous Gregorian algorithm (Meeus/Jones/Butcher)
    int a = year % 19;
    int b = year / 100;
    int c = year % 100;
    int d = b / 4;
    int e = b % 4;
    int f = (b + 8) / 25;
    int g = (b - f + 1) / 3;
    int h = (19 * a + b - d - g + 15) % 30;
    int i = c / 4;
    int k = c % 4;
    int l = (32 + 2 * e + 2 * i - h - k) % 7;
    int m = (a + 11 * h + 22 * l) / 451;
    int month = (h + l - 7 * m + 114) / 31;
    int day = ((h + l - 7 * m + 114) % 31) + 1;
    return new GregorianCalendar(year, month - 1, day);
  }
}
