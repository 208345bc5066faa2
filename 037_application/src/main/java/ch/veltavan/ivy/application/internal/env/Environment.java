/*
 * Represents one named environment of an application. It reads and writes that environment's
 * global variables and business calendar. For the environment named Default, global variables come
 * from the application itself, run through Sudo. For any other name, they live in Config.of(app,
 * name) under keys built by GlobalVariable.getVariablesKey. Each global-variable operation logs a
 * deprecation notice before it runs.
 */
package ch.veltavan.ivy.application.internal.env;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.application.internal.GlobalVariable;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.deprecation.restricted.DeprecationLogger;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** Represents a environment and enables reading the data which is contained within it. */
@Deprecated
@SuppressWarnings("deprecation")
public class Environment implements IEnvironment {

  private final Application app;
  private final String name;

  public Environment(IApplication app, String name) {
    // The cast requires an Application instance, and any other IApplication fails here with
    // ClassCastException.
    this.app = (Application) app;
    this.name = name;
  }

  @Override
  public boolean isDefault() {
    // The match is case sensitive, so an environment named default is not treated as the default.
    return "Default".equals(name);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Exact class comparison means subclass instances are never equal to an Environment.
    if (obj.getClass() != Environment.class) {
      return false;
    }
    final Environment other = (Environment) obj;
    // Equality uses both the name and the application, matching the fields hashed in hashCode, so
    // equal names in different applications differ.
    return new EqualsBuilder()
        .append(name, other.name)
        .append(app, other.app)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(name)
        .append(app)
        .toHashCode();
  }

  @Override
  public List<IGlobalVariable> getGlobalVariables() {
    globalVariableDeprecationLog();
    if (isDefault()) {
      return Sudo.get(app::getDefaultGlobalVariables);
    }
    // For non-default environments, every property whose key starts with Variables. becomes one
    // global variable.
    return Config.of(app, name)
        .all("Variables.")
        .stream()
        .map(this::toGlobalVariable)
        .collect(Collectors.toList());
  }

  @Override
  public IGlobalVariable createGlobalVariable(String varName, String description, String value) {
    globalVariableDeprecationLog();
    if (isDefault()) {
      return Sudo.get(() -> app.createGlobalVariable(varName, description, value));
    }
    Config.of(app, name).set(GlobalVariable.getVariablesKey(varName), value);
    // The value is written first and then read back, so the returned variable reflects the stored
    // property.
    return toGlobalVariable(Config.of(app, name).get(GlobalVariable.getVariablesKey(varName)));
  }

  @Override
  public IGlobalVariable findGlobalVariable(String varName) {
    globalVariableDeprecationLog();
    if (isDefault()) {
      return Sudo.get(() -> app.findDefaultGlobalVariable(varName));
    }
    return toGlobalVariable(Config.of(app, name).get(GlobalVariable.getVariablesKey(varName)));
  }

  private IGlobalVariable toGlobalVariable(Property property) {
    // Conversion binds the property to this application and environment name.
    return GlobalVariable.toGlobalVariable(app, name, property);
  }

  @Override
  public void deleteGlobalVariable(String varName) {
    globalVariableDeprecationLog();
    if (isDefault()) {
      Sudo.run(() -> app.deleteGlobalVariable(varName));
    }
    Config.of(app, getName())
        .reset(GlobalVariable.getVariablesKey(varName));
  }
  private void globalVariableDeprecationLog() {
    // The notice is logged under the application name and flagged for removal.
    DeprecationLogger.deprecatedFeature("Global Variables", app.getName())
        .forRemoval()
        .message("Use Variables instead of Global Variables")
        .log();
  }

  @Override
  public IApplication getApplication() {
    return app;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public <T> T getAdapter(Class<T> adapter) {
    // Adapter lookup is delegated to the shared adapter manager with this environment as the
    // source.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public IDefaultBusinessCalendar getBusinessCalendar() {
    var property = Config.of(app, name).get("BusinessCalendar");
    // Without a stored BusinessCalendar property, the lookup receives an empty name.
    var businessCalendarName = "";
    if (property != null) {
      businessCalendarName = property.value();
    }
    var settings = app.getBusinessCalendarSettings();
    var businessCalendarConfiguration = settings.findBusinessCalendarConfiguration(businessCalendarName);
    // The calendar wraps the application's settings and the configuration found for the name.
    return new DefaultBusinessCalendar(settings, businessCalendarConfiguration);
  }

  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar) {
    var calendarName = DefaultBusinessCalendar.getNameOrNull(calendar);
    // The name is stored under the same BusinessCalendar key that getBusinessCalendar reads.
    Config.of(app, name).set("BusinessCalendar", calendarName);

  }
}
