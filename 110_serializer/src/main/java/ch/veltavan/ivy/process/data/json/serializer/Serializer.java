/*
 * Converts values of one type to JSON text and back.
 */
package ch.veltavan.ivy.process.data.json.serializer;

public interface Serializer<T>
{
  String serialize(T obj);

  T deserialize(String json);
}
