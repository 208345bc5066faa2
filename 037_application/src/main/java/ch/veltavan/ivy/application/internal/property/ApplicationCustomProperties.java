/*
 * Gives an application name-keyed access to custom properties kept in its configuration under the
 * "custom." prefix. Each property is handed out as an ApplicationCustomProperty that holds only
 * the application and the unprefixed name, so values are read and written through Config on every
 * access rather than held here. Constructing an instance logs a for-removal deprecation notice
 * naming the application.
 */
package ch.veltavan.ivy.application.internal.property;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.property.ICustomProperties;
import ch.veltavan.ivy.application.property.ICustomProperty;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ApplicationCustomProperties implements ICustomProperties
{
  /**
   * A property named "x" is stored under the key "custom.x"; getAll and delete rely on this same
   * prefix.
   */
  static final String CUSTOM_NAME_PREFIX = "custom.";
  private final IApplication app;

  public ApplicationCustomProperties(IApplication app)
  {
    DeprecationLogger.deprecatedFeature("Custom Application Properties", app.getName()).forRemoval()
            .message("Use Variables instead of custom application properties").log();
    this.app = app;
  }

  @Override
  public ICustomProperty property(String name)
  {
    API.checkParameterNotEmpty(name, "name");
    return new ApplicationCustomProperty(app, name);
  }

  @Override
  public List<ICustomProperty> getAll()
  {
    // Strips the prefix from each returned name, so the results carry the same names a caller
    // would pass to property().
    return Config.of(app).all(CUSTOM_NAME_PREFIX).stream()
            .map(v -> new ApplicationCustomProperty(app, StringUtils.removeStart(v.name(), CUSTOM_NAME_PREFIX)))
            .collect(Collectors.toList());
  }

  @Override
  public List<ICustomProperty> findAllStartingWith(String namePrefix)
  {
    API.checkParameterNotEmpty(namePrefix, "namePrefix");
    // Matches against unprefixed names after loading every entry, so prefix "mail" finds
    // "mail.host" stored as "custom.mail.host".
    return getAll().stream().filter(v -> StringUtils.startsWith(v.getName(), namePrefix)).collect(Collectors.toList());
  }

  @Override
  public void delete(String name)
  {
    API.checkParameterNotEmpty(name, "name");
    Config.of(app).reset(CUSTOM_NAME_PREFIX + name);
  }
}
