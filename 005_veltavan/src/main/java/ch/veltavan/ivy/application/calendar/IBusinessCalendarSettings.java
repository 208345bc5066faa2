/*
 * Public interface for finding, creating, listing, saving and deleting business calendar
 * configurations. The calendars form a tree with a root configuration and can also be returned as
 * a flat list. The of factory binds a settings object to one application.
 */
package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.calendar.impl.BusinessCalendarSettings;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tree;

@PublicAPI
public interface IBusinessCalendarSettings {
  @PublicAPI
  IBusinessCalendarConfiguration findBusinessCalendarConfiguration(String name);

  @PublicAPI
  IBusinessCalendarConfiguration createBusinessCalendarConfiguration(String name);

  @PublicAPI
  IBusinessCalendarConfiguration getRootBusinessCalendarConfiguration();

  @PublicAPI
  Tree getAllBusinessCalendarConfigurations();

  @PublicAPI
  List<IBusinessCalendarConfiguration> getAllBusinessCalendarConfigurationsAsList();

  @PublicAPI
  void saveBusinessCalendarConfiguration(IBusinessCalendarConfiguration configuration);

  @PublicAPI
  void deleteBusinessCalendarConfiguration(IBusinessCalendarConfiguration configuration);

  /**
   * Each call creates a new settings object.
   */
  static IBusinessCalendarSettings of(Application app) {
    return new BusinessCalendarSettings(app);
  }
}
