package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;

import java.util.List;

/**
 * Immutable map from fields to subnodes; adding returns a new map
 *
 */
class ZObjectMap
{
  /**
   * Keys are compared by identity, and a later key shadows an earlier equal one.
   */
  private final int size;
  private final Object[] keys;
  private final ZObject[] values;

  /**
   * Can be shared because put never changes an existing map.
   */
  private static final ZObjectMap EMPTY_ZOBJECT_MAP= new ZObjectMap(List.of(), List.of());


  static ZObjectMap emptyMap()
  {
    return EMPTY_ZOBJECT_MAP;
  }


  ZObjectMap(List<ZField> keys, List<ZObject> values)
  {
    this(keys.toArray(ZField[]::new), values.toArray(ZObject[]::new));
  }


  private ZObjectMap(Object[] keys, ZObject[] values)
  {
    this.size= keys.length;
    this.keys= keys;
    this.values= values;
  }


  /**
   * @return the number of elements in this map
   */
  final int getSize()
  {
    return size;
  }


  /**
   * @return the value at the given index
   */
  final ZObject getZObjectAt(int index)
  {
    return values[index];
  }


  /**
   * @return the value of the corresponding key
   * @throws ObjectLostException if the key is not in this map
   */
  final ZObject getZObject(Object key)
  {
    ZObject result= this.getZObjectOrNull(key);
    if (result == null)
    {
      ObjectLostException ex= new ObjectLostException("No " + key + " in " + this);
      throw ex;
    }
    return result;
  }


  /**
   * @return the value of the corresponding key or null
   */
  final ZObject getZObjectOrNull(Object key)
  {
    // The backward scan makes the most recent put win for duplicate keys; lookup time is linear in
    // size.
    for (int i= size - 1; i >= 0; i--)
    {
      if (keys[i] == key) return values[i];
    }

    return null;
  }


  /**
   * A later added key takes precedence over an earlier equal key
   *
   * @return a new map object expanded by this key-value-element
   */
  public ZObjectMap put(ZField key, PermanentZObject value)
  {
    // Copies into arrays one longer. For example, a map of size 3 gives a new map of size 4, and
    // this map stays unchanged.
    Object[] newKeys= new Object[size + 1];
    ZObject[] newValues= new ZObject[size + 1];
    System.arraycopy(keys,0,newKeys,0,size);
    newKeys[size]= key;
    System.arraycopy(values,0,newValues,0,size);
    newValues[size]= value;

    return new ZObjectMap(newKeys, newValues);
  }
}
