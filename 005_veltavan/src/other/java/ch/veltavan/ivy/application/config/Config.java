/*
 * Public per-application configuration access: querying names, properties and lists by key or
 * prefix, setting and resetting values, and listening for changes.
 */
package ch.veltavan.ivy.application.config;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.config.impl.ConfigImpl;
import ch.veltavan.ivy.configuration.restricted.IConfigSourceProvider;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public interface Config extends IConfigSourceProvider {

  List<String> names(String prefix, String leafName);

  List<Property> all(String prefix);

  Property get(String key);

  List<String> getList(String key);

  void set(String key, String value);

  void set(String key, List<String> values);

  void reset(String key);

  void listen(String key, Consumer<Set<String>> consumer);

  /**
   * Each call creates a new ConfigImpl, which captures the application's configuration at that
   * moment.
   */
  public static Config of(Application app) {
    return new ConfigImpl(app);
  }

}
