/*
 * Adapts an application's internal IConfiguration to the public Config interface. Reads, writes,
 * resets, reloads and change listening are delegated to it, and internal properties are converted
 * into public Property objects that carry MetaImpl metadata.
 */
package ch.veltavan.ivy.application.config.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Meta;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class ConfigImpl implements Config
{
  private final IConfiguration config;
  private final IApplication app;

  /**
   * The app must implement IApplicationInternal, or the cast throws ClassCastException; the
   * configuration is fetched once here and reused by every later call except listen.
   */
  public ConfigImpl(IApplication app)
  {
    this.app = app;
    this.config = ((IApplicationInternal) app).getConfiguration();
  }

  @Override
  public List<String> names(String prefix, String mandatoryAttribute)
  {
    // The single mandatory attribute is wrapped into a one-element array for the internal lookup.
    return config.getNames(prefix, new String[]{mandatoryAttribute});
  }

  @Override
  public List<Property> all(String prefix)
  {
    return config.getProperties(prefix).stream().map(ConfigImpl::toProperty).toList();
  }

  @Override
  public Property get(String key)
  {
    // Returns null, not an empty Optional, when the key has no property.
    return config.getProperty(key).map(ConfigImpl::toProperty).orElse(null);
  }

  @Override
  public List<String> getList(String key)
  {
    return config.getList(key);
  }

  public boolean exists(String requiredKey)
  {
    return config.getProperty(requiredKey).isPresent();
  }

  @Override
  public void set(String key, String value)
  {
    config.set(key, value);
  }

  @Override
  public void set(String key, List<String> values)
  {
    config.set(key, values);
  }

  public FileConfigSource topSource(String key)
  {
    return config.topSource(key);
  }

  @Override
  public void reset(String key)
  {
    // Resetting removes the key from the configuration instead of writing a value.
    config.remove(key);
  }

  public void reload()
  {
    config.reload();
  }

  public void reloadDontNotifyCluster()
  {
    config.reloadDontNotifyCluster();
  }

  @Override
  public void listen(String key, Consumer<Set<String>> consumer)
  {
    var cfg = ((IApplicationInternal) app).getConfiguration();
    // The consumer receives the set of keys that changed.
    cfg.listen(key).toChangedKeys(keys -> consumer.accept(keys));
  }

  private static Property toProperty(ch.veltavan.ivy.configuration.restricted.Property p)
  {
    // Copies key, value, source, origin source and default flag, and converts the metadata with
    // toMeta.
    return new Property(p.key(), p.value(), p.source(), p.originSource(), p.isDefault(), toMeta(p.metadata()));
  }

  private static Meta toMeta(Metadata meta)
  {
    return new MetaImpl(meta.defaultValue(), meta.description(), meta.format(), meta.enumerationValues());
  }
}
