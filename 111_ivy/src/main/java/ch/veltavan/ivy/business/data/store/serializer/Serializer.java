package ch.veltavan.ivy.business.data.store.serializer;

/**
 * Generic de- and serialization interface
 * 
 * @param <T> the type to de/serialize
 */
public interface Serializer<T>
{
  /**
   * Serializes the given object
   */
  String serialize(T obj);

  /**
   * Deserializes the given json
   */
  T deserialize(String json);
}
