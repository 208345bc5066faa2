/*
 * Adapts the public Config API to an application's IConfiguration, which is fetched once in the
 * constructor and used by most methods. Internal properties are converted to public Property
 * values with their metadata copied into MetaImpl, and reset maps to removing the key.
 */
package ch.veltavan.ivy.application.config.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Meta;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class ConfigImpl implements Config {

  private final IConfiguration config;
  private final Application app;

  public ConfigImpl(Application app) {
    this.app = app;
    this.config = app.config().get();
  }

  @Override
  public List<String> names(String prefix, String leafName) {
    return config.getNames(prefix, leafName);
  }

  @Override
  public List<Property> all(String prefix) {
    return config.getProperties(prefix).stream()
            .map(ConfigImpl::toProperty)
            .toList();
  }

  /**
   * Returns null, not an empty value, when the key is absent.
   */
  @Override
  public Property get(String key) {
    return config.getProperty(key)
            .map(ConfigImpl::toProperty)
            .orElse(null);
  }

  @Override
  public List<String> getList(String key) {
    // Wraps the key string in a ConfigKey for the list lookup.
    return config.getList(ConfigKey.create(key));
  }

  /**
   * Does the key exist?
   */
  public boolean exists(String requiredKey) {
    // A key exists when the configuration returns a property for it, whatever its value.
    return config.getProperty(requiredKey).isPresent();
  }

  @Override
  public void set(String key, String value) {
    config.set(key, value);
  }

  @Override
  public void set(String key, List<String> values) {
    config.set(key, values);
  }

  @Override
  public FileConfigSource topSource(String key) {
    return config.topSource(key);
  }

  @Override
  public void reset(String key) {
    config.remove(key);
  }

  @Override
  public void reload() {
    config.reload();
  }

  @Override
  public void reloadDontNotifyCluster() {
    config.reloadDontNotifyCluster();
  }

  @Override
  public void listen(String key, Consumer<Set<String>> consumer) {
    // Looks up app.config().get() at call time instead of using the field captured in the
    // constructor; the consumer receives the set of changed keys.
    var cfg = app.config().get();
    cfg.listen(key)
            .toChangedKeys(consumer::accept);
  }

  private static Property toProperty(ch.veltavan.ivy.configuration.restricted.Property p) {
      // Keeps the key, value, source, origin source and default flag, and converts the metadata to
      // a MetaImpl.
      return new Property(p.key(), p.value(), p.source(), p.originSource(), p.isDefault(), toMeta(p.metadata()));
  }

  private static Meta toMeta(Metadata meta) {
    return new MetaImpl(meta.defaultValue(), meta.description(), meta.format(), meta.enumerationValues());
  }

}
