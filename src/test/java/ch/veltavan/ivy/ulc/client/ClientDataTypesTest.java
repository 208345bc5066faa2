/*
 * Checks three client data types by calling their string conversion directly: a number type that
 * shows all typed leading zeros, a time type that places a typed time on the current day, and a
 * date type that must reject an eight-digit entry whose day cannot exist. Each test configures a
 * fresh type with the German locale before converting.
 */
package ch.veltavan.ivy.ulc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvozo.base.client.datatype.DataTypeConversionException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Input and display of the rich-dialog client's data types.
 */
class ClientDataTypesTest
{
  @Test
  void showsTypedLeadingZerosOnEveryDisplay() throws Exception
  {
    UINumberDataType2 type = new UINumberDataType2();
    type.setInteger(true);
    type.setLocale(Locale.GERMAN);
    type.setDisplayAllLeadingZeros(true);
    // Called only after integer mode, locale and the leading-zeros flag are set, so the converter
    // is built from all three.
    type.initConverter();
    Object value = type.doStringToObjectConversion("000", null);
    // Both values of the second argument must keep the three typed zeros.
    assertEquals("000", type.convertToString(value, false));
    assertEquals("000", type.convertToString(value, true));
  }

  @Test
  void takesATypedTimeAsToday() throws Exception
  {
    UITimeDataType2 type = new UITimeDataType2();
    type.setFormattingLocale(Locale.GERMAN);
    Calendar time = Calendar.getInstance();
    time.setTime((Date) type.doStringToObjectConversion("10:15:00", null));
    Calendar today = Calendar.getInstance();
    assertEquals(today.get(Calendar.YEAR), time.get(Calendar.YEAR));
    // Year and day of year are compared with a calendar taken after the conversion, so the parsed
    // value must carry today's date as well as the typed hour.
    assertEquals(today.get(Calendar.DAY_OF_YEAR), time.get(Calendar.DAY_OF_YEAR));
    assertEquals(10, time.get(Calendar.HOUR_OF_DAY));
  }

  @Test
  void refusesADayOutOfRangeWithoutSeparators()
  {
    UIDateDataType2 type = new UIDateDataType2();
    type.setFormattingLocale(Locale.GERMAN);
    // Read in day-month-year order, the eight digits give day 32 of month 01, so the conversion
    // must throw.
    assertThrows(DataTypeConversionException.class, () -> type.doStringToObjectConversion("32012025", null));
  }
}
