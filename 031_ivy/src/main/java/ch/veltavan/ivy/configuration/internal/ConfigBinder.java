/*
 * Extends ConfigListener so that each binding, after the superclass call returns a handle,
 * immediately pushes the current value of the bound key into the consumer. Typed variants read
 * through getOrDefault with the matching class, and the map variant reads through getMap, so every
 * consumer receives an initial value at bind time.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.util.function.BooleanConsumer;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

public class ConfigBinder extends ConfigListener
{
  private final Configuration configuration;

  public ConfigBinder(String key, Configuration configuration)
  {
    super(key);
    this.configuration = configuration;
  }

  @Override
  public IConfigBindHandle to(Consumer<String> consumer)
  {
    // The superclass call comes first in every override, so the handle exists before the consumer
    // sees its first value; if the consumer throws here, the handle is never returned to the
    // caller.
    var handle = super.to(consumer);
    consumer.accept(configuration.getOrDefault(key));
    return handle;
  }

  @Override
  public IConfigBindHandle toInt(IntConsumer consumer)
  {
    var handle = super.toInt(consumer);
    consumer.accept(configuration.getOrDefault(key, int.class));
    return handle;
  }

  @Override
  public IConfigBindHandle toLong(LongConsumer consumer)
  {
    var handle = super.toLong(consumer);
    consumer.accept(configuration.getOrDefault(key, long.class));
    return handle;
  }

  @Override
  public IConfigBindHandle toBoolean(BooleanConsumer consumer)
  {
    var handle = super.toBoolean(consumer);
    consumer.accept(configuration.getOrDefault(key, boolean.class));
    return handle;
  }

  @Override
  public IConfigBindHandle toMap(Consumer<Map<String, String>> consumer)
  {
    var handle = super.toMap(consumer);
    consumer.accept(configuration.getMap(key));
    return handle;
  }

  @Override
  public <T> IConfigBindHandle to(Consumer<T> consumer, Class<T> clazz)
  {
    var handle = super.to(consumer, clazz);
    consumer.accept(configuration.getOrDefault(key, clazz));
    return handle;
  }
}
