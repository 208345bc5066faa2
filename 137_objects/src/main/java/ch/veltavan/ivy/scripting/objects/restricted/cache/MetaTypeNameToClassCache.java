/*
 * Memoizes the result of resolving a type name to a Class, per lookup key, in a concurrent map.
 * Callers pass the resolution as a mapping function. Results are wrapped in Optional so that a
 * failed lookup can be stored as empty, since ConcurrentHashMap rejects null values.
 */
package ch.veltavan.ivy.scripting.objects.restricted.cache;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class MetaTypeNameToClassCache {

  private final Map<Key, Optional<Class<?>>> cache = new ConcurrentHashMap<Key, Optional<Class<?>>>();

  public Optional<Class<?>> computeIfAbsent(Key key,
          Function<Key, Optional<Class<?>>> mappingFunction) {
    // The function runs only when the key is absent. If it returns null, nothing is cached and
    // null is returned.
    return cache.computeIfAbsent(key, mappingFunction);
  }

  public int size() {
    return cache.size();
  }

  public static class Key {

    private final String typeName;
    private final String mostOuterClassNameHint;
    private final boolean mapPrimitives;

    public Key(String typeName, String mostOuterClassNameHint, boolean mapPrimitives) {
      this.typeName = typeName;
      this.mostOuterClassNameHint = mostOuterClassNameHint;
      this.mapPrimitives = mapPrimitives;
    }

    @Override
    public int hashCode() {
      // Only the type name is hashed, so keys that differ in hint or mapPrimitives share a hash,
      // but equals still keeps them apart. typeName must not be null here.
      return typeName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // This is an exact class match, so a subclass instance never equals a Key.
      if (obj.getClass() != Key.class) {
        return false;
      }
      Key other = (Key) obj;
      return new EqualsBuilder().append(typeName, other.typeName)
              .append(mostOuterClassNameHint, other.mostOuterClassNameHint)
              .append(mapPrimitives, other.mapPrimitives).isEquals();
    }

    public String getTypeName() {
      return typeName;
    }

    public String getMostOuterClassNameHint() {
      return mostOuterClassNameHint;
    }

    public boolean getMapPrimitives() {
      return mapPrimitives;
    }
  }
}
