package ch.veltavan.ivy.process.config.value;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Simple enhancement of a pure java bean (a "value object") access
 * to support a fluent interface
 */
public class ValueObjectAccess<T> {
  /**
   * Reads the current value; modify writes back through the consumer.
   */
  public final Supplier<T> supplier;
  public final Consumer<T> consumer;

  public ValueObjectAccess(Supplier<T> configSupplier, Consumer<T> configConsumer){
    this.supplier = configSupplier;
    this.consumer = configConsumer;
  }

  public T get() {
    return supplier.get();
  }

  /**
   * The result of change is always written back, so change must return the value even when it
   * leaves it unchanged.
   */
  public void modify(UnaryOperator<T> change) {
    consumer.accept(change.apply(supplier.get()));
  }
}
