/*
 * Flattens a calendar hierarchy: each getter collects the given configuration's own entries of one
 * kind, then those of its parent, grandparent and so on up to the configuration whose parent is
 * null. Each result is computed on the first call and kept in a field, so later edits to any
 * configuration in the chain are not seen by this instance. Entries are concatenated level by
 * level, child first, with no merging, so the same entry defined on two levels appears twice.
 */
package ch.veltavan.ivy.application.calendar.impl;

import ch.veltavan.ivy.application.calendar.FreeDate;
import ch.veltavan.ivy.application.calendar.FreeDayOfWeek;
import ch.veltavan.ivy.application.calendar.FreeDayOfYear;
import ch.veltavan.ivy.application.calendar.FreeEasterRelativeDay;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.WorkingTime;

import java.util.ArrayList;
import java.util.List;

public class FlatCalendarConfiguration
{
  /**
   * Starting node of every walk; it must be non-null because the do-while reads it before any null
   * check.
   */
  private final IBusinessCalendarConfiguration hierarchicConfiguration;
  private List<FreeDate> inheritedFreeDates;
  private List<FreeDayOfWeek> inheritedFreeDaysOfWeek;
  private List<FreeDayOfYear> inheritedFreeDaysOfYear;
  private List<FreeEasterRelativeDay> inheritedFreeEasterRelativeDays;
  private List<WorkingTime> inheritedWorkingTimes;

  public FlatCalendarConfiguration(IBusinessCalendarConfiguration hierarchicConfiguration)
  {
    this.hierarchicConfiguration = hierarchicConfiguration;
  }

  public List<FreeDate> getFreeDates()
  {
    // Example: a child with free date X under a root with free date Y yields [X, Y], child entries
    // first.
    if (inheritedFreeDates == null)
    {
      inheritedFreeDates = new ArrayList<>();

      IBusinessCalendarConfiguration currentConfig = hierarchicConfiguration;
      // The do-while always includes the starting configuration and stops once getParent returns
      // null; a cycle of parents would never end.
      do
      {
        List<FreeDate> freeDates = currentConfig.getFreeDates();
        inheritedFreeDates.addAll(freeDates);
      } while ((currentConfig = currentConfig.getParent()) != null);
    }
    // The cached list itself is returned, so changes made by a caller are visible to every later
    // call.
    return inheritedFreeDates;
  }

  public List<FreeDayOfWeek> getFreeDaysOfWeek()
  {
    if (inheritedFreeDaysOfWeek == null)
    {
      // Same walk as getFreeDates, here collecting weekly free days.
      inheritedFreeDaysOfWeek = new ArrayList<>();

      IBusinessCalendarConfiguration currentConfig = hierarchicConfiguration;
      do
      {
        List<FreeDayOfWeek> freeDaysOfWeek = currentConfig.getFreeDaysOfWeek();
        inheritedFreeDaysOfWeek.addAll(freeDaysOfWeek);
      } while ((currentConfig = currentConfig.getParent()) != null);
    }
    return inheritedFreeDaysOfWeek;
  }

  public List<FreeDayOfYear> getFreeDaysOfYear()
  {
    if (inheritedFreeDaysOfYear == null)
    {
      // Same walk, here collecting month/day free days.
      inheritedFreeDaysOfYear = new ArrayList<>();

      IBusinessCalendarConfiguration currentConfig = hierarchicConfiguration;
      do
      {
        List<FreeDayOfYear> freeDaysOfYear = currentConfig.getFreeDaysOfYear();
        inheritedFreeDaysOfYear.addAll(freeDaysOfYear);
      } while ((currentConfig = currentConfig.getParent()) != null);
    }
    return inheritedFreeDaysOfYear;
  }

  public List<FreeEasterRelativeDay> getFreeEasterRelativeDays()
  {
    if (inheritedFreeEasterRelativeDays == null)
    {
      // Same walk, here collecting Easter-relative offsets.
      inheritedFreeEasterRelativeDays = new ArrayList<>();

      IBusinessCalendarConfiguration currentConfig = hierarchicConfiguration;
      do
      {
        List<FreeEasterRelativeDay> freeEasterRelativeDays = currentConfig.getFreeEasterRelativeDays();
        inheritedFreeEasterRelativeDays.addAll(freeEasterRelativeDays);
      } while ((currentConfig = currentConfig.getParent()) != null);
    }
    return inheritedFreeEasterRelativeDays;
  }

  public List<WorkingTime> getWorkingTimes()
  {
    if (inheritedWorkingTimes == null)
    {
      // Working times of all levels are appended; no level replaces another's entries here.
      inheritedWorkingTimes = new ArrayList<>();

      IBusinessCalendarConfiguration currentConfig = hierarchicConfiguration;
      do
      {
        List<WorkingTime> workingTimes = currentConfig.getWorkingTimes();
        inheritedWorkingTimes.addAll(workingTimes);
      } while ((currentConfig = currentConfig.getParent()) != null);
    }
    return inheritedWorkingTimes;
  }

}
