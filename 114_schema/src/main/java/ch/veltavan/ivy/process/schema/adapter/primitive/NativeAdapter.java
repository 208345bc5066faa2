/*
 * Identity adapter: both directions return the same instance, for values whose model and schema
 * types match.
 */
package ch.veltavan.ivy.process.schema.adapter.primitive;

import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class NativeAdapter<T> implements SchemaValueAdapter<T, T> {

  @Override
  public T toSchema(T value) {
    return value;
  }

  @Override
  public T toValue(T schema) {
    return schema;
  }
}
