/*
 * Variant of ConfigListener that also delivers the current value at once on each binding, so
 * callers need no separate initial read. Each method first registers through the superclass and
 * keeps the returned handle. It then calls the consumer with configuration.getOrDefault for the
 * key and type, or runs the runnable once. Later changes arrive through the superclass listeners.
 * toChangedKeys is not overridden, so it gets no initial call.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.util.function.BooleanConsumer;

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
    var handle = super.to(consumer);
    // The initial value comes from getOrDefault on the stored configuration. Change notifications
    // instead use the listener's own fallback for missing keys, such as "" or 0.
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
  public IConfigBindHandle toAnyChange(Runnable runnable)
  {
   var handle = super.toAnyChange(runnable);
   runnable.run();
   return handle;
  }

  @Override
  public <T> IConfigBindHandle to(Consumer<T> consumer, Class<T> type)
  {
    var handle = super.to(consumer, type);
    consumer.accept(configuration.getOrDefault(key, type));
    return handle;
  }
}
