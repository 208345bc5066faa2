package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.util.date.Weekday;

import java.util.List;

/**
 * The configuration of a business calendar: its parent, its first day of week, its working times
 * and its free days. The lists are live; changes are stored with
 * {@link IBusinessCalendarSettings#saveBusinessCalendarConfiguration(IBusinessCalendarConfiguration)}.
 */
@PublicAPI
public interface IBusinessCalendarConfiguration
{
  @PublicAPI
  String getName();

  /**
   * @return the parent calendar, or null for the root calendar
   */
  @PublicAPI
  IBusinessCalendarConfiguration getParent();

  @PublicAPI
  void setParent(IBusinessCalendarConfiguration parent);

  /**
   * @return the first day of week; inherited from the parent if not set
   */
  @PublicAPI
  Weekday getFirstDayOfWeek();

  @PublicAPI
  void setFirstDayOfWeek(Weekday firstDayOfWeek);

  @PublicAPI
  List<WorkingTime> getWorkingTimes();

  @PublicAPI
  List<FreeEasterRelativeDay> getFreeEasterRelativeDays();

  @PublicAPI
  List<FreeDayOfYear> getFreeDaysOfYear();

  @PublicAPI
  List<FreeDayOfWeek> getFreeDaysOfWeek();

  @PublicAPI
  List<FreeDate> getFreeDates();
}
