/*
 * Passes values through unchanged in both directions, for identical types.
 */
package ch.veltavan.ivy.process.schema.adapter;

public class NoOpAdapter<T> implements SchemaValueAdapter<T, T> {

  @Override
  public T toSchema(T value) {
    return value;
  }

  @Override
  public T toValue(T schema) {
    return schema;
  }  
}
