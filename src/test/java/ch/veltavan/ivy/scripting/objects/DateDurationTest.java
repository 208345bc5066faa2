/*
 * Exercises the script Date and Duration types. It covers calendar arithmetic with long and short
 * duration literals, normalisation of fields that overflow, rejection of text that is not a
 * duration, and round trips through Java serialization and Jackson JSON. It also covers building a
 * Date from a java.util.Date that carries a time of day.
 */
package ch.veltavan.ivy.scripting.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.scripting.objects.jackson.IvyDurationTypesModule;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateDurationTest
{
  @Test
  void datesMoveByDurationLiteralsAndTheirDifferenceIsADuration()
  {
    // 2020 is a leap year: 2020-01-31 plus one month and one day lands on 2020-03-01.
    assertEquals(new Date("2020-03-01"), new Date("2020-01-31").add(new Duration("P1M1D")));
    // The expected 2019-12-30 shows that the short literal "1m1d" is read as one month and one day
    // here, not as minutes.
    assertEquals(new Date("2019-12-30"), new Date("2020-01-31").minus(new Duration("1m1d")));
    Duration between = new Date("2020-03-01").minus(new Date("2020-01-31"));
    // From 2020-01-31 to 2020-02-29 is 29 days, and one more reaches 2020-03-01, giving 30.
    assertEquals(30, between.getDays());
    assertEquals(new Duration("P30D"), between);
  }

  @Test
  void durationLiteralsNormalizeAndRejectOtherText()
  {
    // 61 minutes become 1 hour and 1 minute, and 25 + 1 = 26 hours become 1 day and 2 hours.
    Duration duration = new Duration("PT25H61M");
    assertEquals(1, duration.getDays());
    assertEquals(2, duration.getHours());
    assertEquals(1, duration.getMinutes());
    // Equality compares normalised values: 1 in the first field equals 12 in the second.
    assertEquals(new Duration(1, 0, 0, 0, 0, 0), new Duration(0, 12, 0, 0, 0, 0));
    assertThrows(IllegalArgumentException.class, () -> new Duration("5 apples"));
  }

  @Test
  void aDateReadBackFromJavaSerializationStillCalculates() throws Exception
  {
    var bytes = new ByteArrayOutputStream();
    try (var out = new ObjectOutputStream(bytes))
    {
      out.writeObject(new Date("2020-02-28"));
    }
    Date read;
    try (var in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
    {
      read = (Date) in.readObject();
    }
    // The deserialized date still calculates: 2020-02-28 plus one day is the leap day 2020-02-29.
    assertEquals(new Date("2020-02-29"), read.add(new Duration("P1D")));
    assertEquals(new Date("2020-02-28").toNumber(), read.toNumber());
  }

  @Test
  void aNegativeDurationKeepsItsSignThroughJson() throws Exception
  {
    var mapper = new ObjectMapper().registerModule(new IvyDurationTypesModule());
    // Both non-zero fields are negative. Getting an equal Duration back shows the sign survived
    // writing and parsing.
    Duration negative = new Duration(0, 0, 0, -1, -30, 0);
    assertEquals(negative, mapper.readValue(mapper.writeValueAsString(negative), Duration.class));
  }

  @Test
  void aDateFromAJavaDateInTheAfternoonIsAWholeDay()
  {
    // GregorianCalendar months are zero-based, so 0 is January. The time is 15:30.
    var afternoon = new GregorianCalendar(2020, 0, 31, 15, 30).getTime();
    // The time of day is dropped: the result equals the plain date built from text.
    assertEquals(new Date("2020-01-31").toNumber(), new Date(afternoon).toNumber());
  }
}
