package ch.veltavan.ivy.process.schema.io;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Value IO makes it possible to read and write values.
 */
public class ValueIO<V> {

  public final Supplier<V> read;
  public final Consumer<V> write;

  /**
   * Both functions are stored as given, and neither is checked for null.
   */
  public ValueIO(Supplier<V> read, Consumer<V> write) {
    this.read = read;
    this.write = write;
  }
}
