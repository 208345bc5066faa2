package ch.veltavan.ivy.application.config;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.config.internal.ConfigImpl;
import ch.veltavan.ivy.configuration.restricted.IConfigSourceProvider;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * An application's configuration
 */
public interface Config extends IConfigSourceProvider
{

  /**
   * <em>Only useful for app settings!</em>
   * Queries all keys starting with prefix separated by dots '.'.
   * @example prefix = my.units
   * @return All next keys in the configuration, e.g 'my.units.name', 'my.units.table' -> [name, table]
   */
  List<String> names(String prefix, String suffix);

  /**
   * All configuration under a certain prefix
   * @param name the property prefix
   * @return Configuration for the given prefix, never {@code null}.
   */
  List<Property> all(String name);

  /**
   * Get the configuration for a specific property.
   * @param name Name of the property to retrieve
   * @return The configuration of the property under the path specified by <code>name</code>. <code>null</code> if the property could not be found.
   */
  Property get(String name);

  /**
   * Returns a list of all values specified at the given name
   * @param name
   * @return the root of the sub configuration as a list if it exists
   */
  List<String> getList(String name);

  /**
   * Sets a new value for a specific property.
   * If the property does not exist already it gets created.
   * @param name The full path name of the property to create
   * @param value The new value of the property
   */
  void set(String name, String value);

  /**
   * Sets a new value for a specific property.
   * If the property does not exist already it gets created.
   * @param name The full path name of the property to create
   * @param values The new values of the property
   */
  void set(String name, List<String> values);

  /**
   * remove the configuration for the given name
   * @param name
   */
  void reset(String name);

  /**
   * Registers a callback for configuration under the prefix; the callback receives a set of
   * strings on each notification.
   */
  void listen(String prefix, Consumer<Set<String>> l);
  
  /**
   * Creates a new ConfigImpl on every call; instances are not shared between callers.
   */
  static Config of(IApplication app)
  {
    return new ConfigImpl(app);
  }

  /**
   * The configuration of the application with the id of the given application.
   */
  static Config of(Application app)
  {
    return of(IApplicationRepository.instance().findById(app.id()).orElseThrow());
  }
}
