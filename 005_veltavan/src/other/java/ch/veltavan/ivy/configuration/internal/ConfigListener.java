/*
 * Fans out change notifications for one configuration key to the listeners bound to it. Each to*
 * method builds a listener, adds it to a concurrent set and returns it as the handle that unbind
 * takes. Value listeners read a typed value from the old and new configuration and call their
 * consumer when the two differ. The any-change listener runs when the properties below "key."
 * differ. The key-change listener reports the names of keys under the key whose values differ.
 * Exceptions thrown by consumers or runnables are caught and logged, so the remaining listeners
 * are still notified.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.configuration.restricted.IConfigBinder;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.log.Logger;
import ch.veltavan.util.debug.Measure;
import ch.veltavan.util.function.BooleanConsumer;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class ConfigListener implements IConfigBinder, IConfigListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(ConfigListener.class);
  protected final String key;
  /**
   * A concurrent key set, so binding or unbinding during a notification does not cause a
   * ConcurrentModificationException. Each handle is a distinct entry.
   */
  private final Set<IConfigListener> listeners = ConcurrentHashMap.newKeySet();

  public ConfigListener(String key)
  {
    super();
    this.key = key;
  }

  @Override
  public String key()
  {
    return key;
  }

  @Override
  public void notifyChanged(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig)
  {
    // Passes the same old and new configuration to every listener; each one decides for itself
    // whether it is affected.
    this.listeners.forEach(nofitier -> nofitier.notifyChanged(oldConfig, newConfig));
  }

  @Override
  public IConfigBindHandle to(Consumer<String> consumer)
  {
    // A missing key reads as "", so a change from unset to "" triggers no call.
    var listener = new ValueChangeListener<>(key, config -> config.get(key).orElse(""), consumer);
    listeners.add(listener);
    return listener;
  }

  @Override
  public void unbind(IConfigBindHandle handle)
  {
    // Removal is by handle identity; an unknown handle is ignored.
    this.listeners.remove(handle);
  }

  @Override
  public IConfigBindHandle toInt(IntConsumer consumer)
  {
    // A missing key reads as 0. The long and boolean variants fall back to 0L and false in the
    // same way, so unset and zero are treated as equal.
    ValueChangeListener<Integer> listener = new ValueChangeListener<>(key, config -> config.get(key, Integer.class).orElse(0),
            consumer::accept);
    this.listeners.add(listener);
    return listener;
  }

  @Override
  public IConfigBindHandle toLong(LongConsumer consumer)
  {
    ValueChangeListener<Long> listener = new ValueChangeListener<>(key, config -> config.get(key, Long.class).orElse(0L),
            consumer::accept);
    this.listeners.add(listener);
    return listener;
  }

  @Override
  public IConfigBindHandle toBoolean(BooleanConsumer consumer)
  {
    ValueChangeListener<Boolean> listener = new ValueChangeListener<>(key, config -> config.get(key, Boolean.class).orElse(false),
            consumer::accept);
    this.listeners.add(listener);
    return listener;
  }

  @Override
  public <T> IConfigBindHandle to(Consumer<T> consumer, Class<T> type)
  {
    // A missing key reads as null; Objects.equals below handles null on either side.
    ValueChangeListener<T> listener = new ValueChangeListener<>(key, config -> config.get(key, type).orElse(null),
            consumer::accept);
    this.listeners.add(listener);
    return listener;
  }
  
  @Override
  public IConfigBindHandle toAnyChange(Runnable runnable)
  {
    var listener = new AnyChangeListener(key, runnable);
    this.listeners.add(listener);
    return listener;
  }
  
  @Override
  public IConfigBindHandle toChangedKeys(Consumer<Set<String>> consumer)
  {
    var listener = new KeyChangeListener(key, consumer);
    this.listeners.add(listener);
    return listener;
  }

  /**
   * The constructor is private, so instances come only from the binding methods above.
   */
  public static final class ValueChangeListener<T> implements IConfigListener
  {
    private final String key;
    private final Consumer<T> consumer;
    private final Function<DefaultAwareConfiguration, T> valueFromConfig;

    private ValueChangeListener(String key, Function<DefaultAwareConfiguration, T> valueFromConfig, Consumer<T> consumer)
    {
      this.key = key;
      this.valueFromConfig = valueFromConfig;
      this.consumer = consumer;
    }

    @Override
    public String key()
    {
      return key;
    }

    @Override
    public void notifyChanged(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig)
    {
      // Both values come from the same extractor, so the fallback rules for missing keys apply
      // equally to the old and new configuration.
      T oldValue = this.valueFromConfig.apply(oldConfig);
      T newValue = this.valueFromConfig.apply(newConfig);
      // The consumer is called only when the extracted value differs, and it receives the new
      // value.
      if (!Objects.equals(oldValue, newValue))
      {
        try
        {
          this.consumer.accept(newValue);
        }
        catch (Exception ex)
        {
          // Only the consumer call is guarded; an exception from the extractor is not caught here.
          LOGGER.error("Exception while notifing consumer ''{0}'' for key ''{1}''", ex, this.consumer, this.key);
        }
      }
    }
  }

  private static final class AnyChangeListener implements IConfigListener
  {
    private final String key;
    private final LookupKey lookupKey;
    private final Runnable runnable;

    public AnyChangeListener(String key, Runnable runnable)
    {
      this.key = key;
      // Appends a dot, so the filter in getProperties compares keys against "key." rather than
      // against key itself.
      this.lookupKey = LookupKey.of(key + ".");
      this.runnable = runnable;
    }

    @Override
    public String key()
    {
      return key;
    }
    
    @Override
    public void notifyChanged(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig)
    {
      // Order-insensitive comparison of the Property entries below the key, timed through Measure.
      // Exceptions from the runnable are logged, as in the other listeners.
      boolean changed = Measure.logger("Comparing config changes for key '"+key+"'", LOGGER).supplier(() -> {
        var oldProps = getProperties(oldConfig);
        var newProps = getProperties(newConfig);
        // Compares with Property equality and element counts, ignoring order.
        return !CollectionUtils.isEqualCollection(oldProps, newProps);
      });
      if (changed)
      {
        try
        {
          runnable.run();
        }
        catch (Exception ex)
        {
          LOGGER.error("Exception while notifing runnable ''{0}'' for key ''{1}''", ex, runnable, key);
        }
      }
    }

    private List<Property> getProperties(DefaultAwareConfiguration oldConfig)
    {
      // Collects the properties whose key starts with the "key." prefix, sorted by property key.
      return oldConfig.properties().entrySet().stream()
        .filter(entry -> entry.getKey().startsWith(lookupKey))
        .map(Map.Entry::getValue)
        .sorted(Comparator.comparing(Property::key))
        .toList();
    }    
  }

  private static final class KeyChangeListener implements IConfigListener
  {
    private final LookupKey key;
    private final Consumer<Set<String>> consumer;

    public KeyChangeListener(String key, Consumer<Set<String>> consumer)
    {
      // Unlike AnyChangeListener, no dot is appended, so matching is against key itself.
      this.key = LookupKey.of(key);
      this.consumer = consumer;
    }

    @Override
    public String key()
    {
      return key.name();
    }
    
    @Override
    public void notifyChanged(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig)
    {
      var changedKeys = new HashSet<LookupKey>();
      // Runs in both directions. The first pass finds keys that changed or were removed, and the
      // second finds keys that were added. For example, old {a.x=1} and new {a.x=2, a.y=3} give
      // {"a.x", "a.y"}, with the set absorbing the duplicate a.x.
      changedKeys(oldConfig, newConfig, changedKeys);
      changedKeys(newConfig, oldConfig, changedKeys);
      // The consumer is skipped when no key under the prefix changed.
      if (changedKeys.isEmpty())
      {
        return;
      }
      
      try
      {
        consumer.accept(changedKeys.stream()
          .map(LookupKey::name)
          .collect(Collectors.toSet()));
      }
      catch (Exception ex)
      {
        LOGGER.error("Exception while notifing consumer ''{0}'' about changed keys ''{1}''", ex, consumer, changedKeys);
      }
    }

    private void changedKeys(DefaultAwareConfiguration configA, DefaultAwareConfiguration configB, Set<LookupKey> changedKeys)
    {
      for (var entry : configA.properties().entrySet())
      {
        if (entry.getKey().startsWith(key))
        {
          String oldValue = entry.getValue().value();
          // A key missing from configB reads as null and therefore counts as changed.
          String newValue = configB.get(entry.getKey().name()).orElse(null);
          if (!Objects.equals(oldValue, newValue))
          {
            changedKeys.add(entry.getKey());
          }
        }
      }
    }    
  }
}
