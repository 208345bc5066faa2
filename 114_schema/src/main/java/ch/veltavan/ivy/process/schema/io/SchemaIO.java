package ch.veltavan.ivy.process.schema.io;

import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

/**
 * Allows to read/write schema values.
 * 
 * The IO is not directly connected to the domain model.
 * 
 * Internally it combines the raw value operations with an adapter between
 * raw values and schema values.
 */
public class SchemaIO<V, S> {

  private final ValueIO<V> valueIO;
  private final SchemaValueAdapter<V, S> adapter;

  public SchemaIO(ValueIO<V> valueIO, SchemaValueAdapter<V, S> adapter) {
    this.valueIO = valueIO;
    this.adapter = adapter;
  }

  public S read() {
    V value = valueIO.read.get();
    // A missing raw value stays null and never reaches the adapter, so adapters need not handle
    // null on read.
    if (value == null) {
      return null;
    }
    return adapter.toSchema(value);
  }

  /**
   * Writing has no such guard: a null schema goes to the adapter as is.
   */
  public void write(S schema) {
    valueIO.write.accept(adapter.toValue(schema));
  }
}
