/*
 * Fans configuration changes for one key out to the listeners bound to it. Each bind method wraps
 * the caller's callback in a listener, adds it to a shared concurrent set and returns it as the
 * handle that unbind later removes. On notifyChanged every registered listener gets the old and
 * new configuration and decides for itself whether to call back: by comparing a single typed
 * value, by comparing all properties below the key, or by collecting the individual keys that
 * differ. Exceptions thrown by callbacks are logged and swallowed, so one failing callback does
 * not stop the rest.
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

@SuppressWarnings("restriction")
public class ConfigListener implements IConfigBinder, IConfigListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(ConfigListener.class);

  protected final String key;
  /**
   * A concurrent key set lets callers bind or unbind while a notification is iterating, without a
   * ConcurrentModificationException.
   */
  private final Set<IConfigListener> listeners = ConcurrentHashMap.newKeySet();

  public ConfigListener(String key)
  {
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
    // No filtering happens here; each listener compares old and new itself and stays silent when
    // its part is unchanged.
    listeners.forEach(nofitier -> nofitier.notifyChanged(oldConfig, newConfig));
  }

  @Override
  public IConfigBindHandle to(Consumer<String> consumer)
  {
    // A missing key reads as "", so a key going from absent to an empty string produces no
    // callback.
    ValueChangeListener<String> listener = new ValueChangeListener<>(key, config -> config.get(key).orElse(""), consumer);
    listeners.add(listener);
    return listener;
  }

  @Override
  public void unbind(IConfigBindHandle handle)
  {
    // Removal is by equality with the returned handle; a handle that was never bound here, or was
    // already unbound, is ignored.
    listeners.remove(handle);
  }

  @Override
  public IConfigBindHandle toInt(IntConsumer consumer)
  {
    // Absent or unset values collapse to 0, so a change from missing to 0 is not reported.
    ValueChangeListener<Integer> listener = new ValueChangeListener<>(key, config -> config.get(key, Integer.class).orElse(0), consumer::accept);
    listeners.add(listener);
    return listener;
  }

  @Override
  public IConfigBindHandle toLong(LongConsumer consumer)
  {
    ValueChangeListener<Long> listener = new ValueChangeListener<>(key, config -> config.get(key, Long.class).orElse(0L), consumer::accept);
    listeners.add(listener);
    return listener;
  }

  @Override
  public IConfigBindHandle toBoolean(BooleanConsumer consumer)
  {
    ValueChangeListener<Boolean> listener = new ValueChangeListener<>(key, config -> config.get(key, Boolean.class).orElse(false), consumer::accept);
    listeners.add(listener);
    return listener;
  }

  @Override
  public IConfigBindHandle toMap(Consumer<Map<String, String>> consumer)
  {
    ValueChangeListener<Map<String, String>> listener = new ValueChangeListener<>(key, config -> config.getMap(key), consumer::accept);
    listeners.add(listener);
    return listener;
  }

  @Override
  public <T> IConfigBindHandle to(Consumer<T> consumer, Class<T> type)
  {
    // Unlike the other bindings, an absent value becomes null, so it is passed to the consumer
    // when a key is removed.
    ValueChangeListener<T> listener = new ValueChangeListener<>(key, config -> config.get(key, type).orElse(null), consumer::accept);
    listeners.add(listener);
    return listener;
  }

  @Override
  public IConfigBindHandle toAnyChange(Runnable runnable)
  {
    var listener = new AnyChangeListener(key, runnable);
    listeners.add(listener);
    return listener;
  }

  @Override
  public IConfigBindHandle toChangedKeys(Consumer<Set<String>> consumer)
  {
    var listener = new KeyChangeListener(key, consumer);
    listeners.add(listener);
    return listener;
  }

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
      T oldValue = valueFromConfig.apply(oldConfig);
      T newValue = valueFromConfig.apply(newConfig);
      // For example, with an old value of 5 and a new value of 5 nothing happens; with 5 and 7 the
      // consumer receives 7.
      if (!Objects.equals(oldValue, newValue))
      {
        try
        {
          consumer.accept(newValue);
        }
        catch(Exception ex)
        {
          // The exception is logged instead of rethrown, so the outer forEach still reaches the
          // remaining listeners.
          LOGGER.error("Exception while notifing consumer ''{0}'' for key ''{1}''", ex, consumer, key);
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
      // The separator is appended, so for key db the prefix compared against is db. rather than
      // db.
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
      // The comparison runs inside the supplier handed to Measure, and its boolean result becomes
      // changed.
      var changed = Measure.logger("Comparing config changes for key '"+key+"'", LOGGER).supplier(() -> {
        List<Property> oldProps = getProperties(oldConfig);
        List<Property> newProps = getProperties(newConfig);
        // isEqualCollection compares element counts regardless of order, so any added, removed or
        // unequal Property below the prefix counts as a change.
        return !CollectionUtils.isEqualCollection(oldProps, newProps);
      });

      // A throwing runnable is logged, so the remaining listeners are still notified.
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

    /**
     * Despite its parameter name, this is called for both configurations and keeps only the
     * properties under the prefix, sorted by key.
     */
    private List<Property> getProperties(DefaultAwareConfiguration oldConfig) {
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
      // Unlike AnyChangeListener, no separator is appended here, so the prefix is the key as
      // given.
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
      // Two passes are needed: this one finds keys removed or changed in the new configuration,
      // and the next finds keys only the new one has. The set removes keys found by both passes.
      changedKeys(oldConfig, newConfig, changedKeys);
      changedKeys(newConfig, oldConfig, changedKeys);
      if (changedKeys.isEmpty())
      {
        return;
      }
      try
      {
        // Listeners receive plain key names rather than LookupKey objects.
        consumer.accept(changedKeys.stream().map(LookupKey::name).collect(Collectors.toSet()));
      }
      catch (Exception ex)
      {
        LOGGER.error("Exception while notifing consumer ''{0}'' about changed keys ''{1}''", ex, consumer, changedKeys);
      }
    }

    private void changedKeys(DefaultAwareConfiguration config1, DefaultAwareConfiguration config2, Set<LookupKey> changedKeys)
    {
      for (var entry : config1.properties().entrySet())
      {
        if (entry.getKey().startsWith(key))
        {
          var oldValue = entry.getValue().value();
          // A key missing from config2 reads as null, so it differs from any non-null value in
          // config1. For example, old a.x=1 with no a.x in new gives "1" against null.
          var newValue = config2.get(entry.getKey().name()).orElse(null);
          if (!Objects.equals(oldValue, newValue))
          {
            changedKeys.add(entry.getKey());
          }
        }
      }
    }
  }
}
