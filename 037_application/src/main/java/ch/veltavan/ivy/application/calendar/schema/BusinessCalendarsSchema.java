/*
 * Describes, as plain public fields, the shape of the business calendar section of the application
 * YAML. That section is a map of named calendars, each with an optional parent, first weekday,
 * working times and free days. The description annotations and examples supply the help text for
 * each key, and the field names are used as written, so their capitalisation is the key spelling.
 */
package ch.veltavan.ivy.application.calendar.schema;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Examples;

import java.util.Map;

import javax.validation.constraints.Null;

/** 
 * The root of this YAML config is contributed to the app.yml schema by the {@link BusinessCalendarSchemaContributor}
 */
public class BusinessCalendarsSchema
{
  
  /**
   * Keys are calendar names; a child calendar's Parent refers to one of these keys.
   */
  public Map<String, BusinessCalendarSchema> BusinessCalendars;
  
  public static class BusinessCalendarSchema
  {
    @JsonPropertyDescription("Name of the parent business calendar.\n"
            + "If empty or not existing this business calendar will be the root calendar for this application.\n"
            + "Only one root calendar is allowed.")
    @Null
    public String Parent;
    
    @JsonPropertyDescription("First day of the week.\n"
            + "If empty or not existing the parent calendar's value is inherited.\n"
            + "If not defined by any parent the value is retrieved from the current locale settings")
    public Day FirstDayOfWeek;
    
    /**
     * Map keys are free labels, and only the values carry the HH:mm-HH:mm range, e.g. 8:00-12:00
     * is a four-hour block.
     */
    @JsonPropertyDescription("Name-value pairs of working times during a business day.\n"
            + "At least one working time needs to be defined here or in any of the parents for business calendar calculations to work.\n"
            + "\n"
            + "Warning: Ensure that your working times in your calendar tree do not overlap.\n"
            + "Otherwise the business calendar calculations may not work correctly!\n"
            + "\n"
            + "Value format is : HH:mm-HH:mm")
    @Examples({
      "myMorning: 8:00-12:00",
      "myAfternoon: 13:00-17:00"
    })
    public Map<String, String> WorkingTimes;
    
    /**
     * Typed as FreeDaysSchema so that the two weekend keys are fixed while other named entries are
     * still allowed as free days.
     */
    @JsonPropertyDescription("Name-value pairs of non-working days.\n"
            + "\n"
            + "Yearly days:\n"
            + "  Recurring non-working days during a year, falling on the same date, e.g. Jan. 1 or Christmas.\n"
            + "  Format: MM-dd, e.g. 01-01 (New Year), 12-25 (Christmas Day)\n"
            + "\n"
            + "Relative Easter Days:\n"
            + "  Recurring non-working days relative to Easter Sunday, e.g. Good Friday or Pentecost.\n"
            + "  Format (case insensitive): easter +/- Number, e.g. 'easter - 2' (Good Friday), 'easter + 50' (Pentecost Monday)\n"
            + "\n"
            + "Fixed Dates:\n"
            + "  Once-off non-working days, e.g. a company celebration day or a special local public holiday.\n"
            + "  Format: YYYY-MM-dd\n")
    @Examples({
      "\"New Year\": 01-01",
      "\"Christmas Day\": 12-25",
      "\"Good Friday\": easter - 2",
      "\"Easter Monday\": easter + 1",
      "\"Pentecost Monday\": easter + 50",
      "\"50 Years Veltavan\": 2043-04-07"
    })
    public FreeDaysSchema FreeDays;
    
    /**
     * Lower-case constants, so the YAML values are spelled monday through sunday.
     */
    public enum Day {
      monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    }
    
    /**
     * AdditionalProperties keeps the object open for named holiday entries beside the two weekend
     * fields.
     */
    @AdditionalProperties
    public static class FreeDaysSchema
    {
      /**
       * WeekendStart and WeekendEnd bound a range of weekdays, e.g. saturday to sunday for a
       * two-day weekend.
       */
      @Examples("saturday")
      @JsonPropertyDescription("Start of days that are always off")
      public Day WeekendStart;
      
      @Examples("sunday")
      @JsonPropertyDescription("End of days that are always off")
      public Day WeekendEnd;
    }
  }
  
}
