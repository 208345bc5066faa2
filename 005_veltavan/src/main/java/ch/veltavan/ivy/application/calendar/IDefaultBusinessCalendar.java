/*
 * Default business calendar for an application, which can also look up other calendars by name. It
 * is built from the calendar named in the application's "BusinessCalendar" config entry, and set
 * writes that same entry.
 */
package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.calendar.impl.DefaultBusinessCalendar;

@PublicAPI
public interface IDefaultBusinessCalendar extends IBusinessCalendar {

  @PublicAPI
  IBusinessCalendar get(String name);

  /**
   * Returns whatever instance dependency injection provides, not one built from an application.
   */
  @PublicAPI
  static IDefaultBusinessCalendar current() {
    return DI.get(IDefaultBusinessCalendar.class);
  }

  static IDefaultBusinessCalendar create(IBusinessCalendarSettings settings, IBusinessCalendarConfiguration defaultCalendarConfiguration) {
    return new DefaultBusinessCalendar(settings, defaultCalendarConfiguration);
  }

  static IDefaultBusinessCalendar of(Application app) {
    // A missing entry becomes a null name passed to findBusinessCalendarConfiguration.
    String name = app.config().get().get("BusinessCalendar").orElse(null);
    var settings = IBusinessCalendarSettings.of(app);
    IBusinessCalendarConfiguration businessCalendarConfiguration = settings.findBusinessCalendarConfiguration(name);
    return create(settings, businessCalendarConfiguration);
  }

  static void set(Application app, IBusinessCalendar calendar) {
    // A null calendar stores a null name for the entry.
    var calendarName = calendar == null ? null : calendar.getName();
    app.config().set("BusinessCalendar", calendarName);
  }
}
