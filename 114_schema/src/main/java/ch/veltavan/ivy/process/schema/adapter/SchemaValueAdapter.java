package ch.veltavan.ivy.process.schema.adapter;

/**
 * Conversion of the UI model value to and from the schema (JSON) value.
 *
 * @param <Value> the value type of the UI model
 * @param <Schema> the value type of the JSON schema
 */
public interface SchemaValueAdapter<Value, Schema> {

  Schema toSchema(Value value);

  /**
   * The inverse of toSchema; implementations rebuild the model from the fields toSchema writes.
   */
  Value toValue(Schema schema);

}
