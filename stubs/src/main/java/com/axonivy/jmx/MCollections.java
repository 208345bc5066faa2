// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Collections whose values are registered as MBeans while they are in the collection.
 */
public final class MCollections
{
  private MCollections()
  {
  }

  /**
   * Wraps the map: every value put into it is registered by {@link MBeans#registerMBeanFor(Object)}, every value
   * removed or replaced is unregistered. Values whose class has no {@link MBean} annotation are just kept.
   */
  public static <K, V> Map<K, V> managedMap(Map<K, V> map)
  {
    for (V value : map.values())
    {
      MBeans.registerMBeanFor(value);
    }
    return new ManagedMap<>(map);
  }

  private static final class ManagedMap<K, V> extends AbstractMap<K, V>
  {
    private final Map<K, V> map;

    private ManagedMap(Map<K, V> map)
    {
      this.map = map;
    }

    private V replaced(V oldValue, V newValue)
    {
      if (oldValue != newValue)
      {
        MBeans.unregisterMBeanFor(oldValue);
        MBeans.registerMBeanFor(newValue);
      }
      return oldValue;
    }

    @Override
    public int size()
    {
      return map.size();
    }

    @Override
    public boolean containsKey(Object key)
    {
      return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value)
    {
      return map.containsValue(value);
    }

    @Override
    public V get(Object key)
    {
      return map.get(key);
    }

    @Override
    public V put(K key, V value)
    {
      return replaced(map.put(key, value), value);
    }

    @Override
    public V putIfAbsent(K key, V value)
    {
      V old = map.putIfAbsent(key, value);
      if (old == null)
      {
        MBeans.registerMBeanFor(value);
      }
      return old;
    }

    @Override
    public V remove(Object key)
    {
      V old = map.remove(key);
      MBeans.unregisterMBeanFor(old);
      return old;
    }

    @Override
    public boolean remove(Object key, Object value)
    {
      boolean removed = map.remove(key, value);
      if (removed)
      {
        MBeans.unregisterMBeanFor(value);
      }
      return removed;
    }

    @Override
    public V replace(K key, V value)
    {
      V old = map.replace(key, value);
      if (old != null)
      {
        replaced(old, value);
      }
      return old;
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction)
    {
      V before = map.get(key);
      V after = map.computeIfAbsent(key, mappingFunction);
      if (before == null && after != null)
      {
        MBeans.registerMBeanFor(after);
      }
      return after;
    }

    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction)
    {
      Object[] old = new Object[1];
      V after = map.compute(key, (k, v) -> {
        old[0] = v;
        return remappingFunction.apply(k, v);
      });
      @SuppressWarnings("unchecked")
      V before = (V) old[0];
      replaced(before, after);
      return after;
    }

    @Override
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction)
    {
      Object[] old = new Object[1];
      V after = map.computeIfPresent(key, (k, v) -> {
        old[0] = v;
        return remappingFunction.apply(k, v);
      });
      @SuppressWarnings("unchecked")
      V before = (V) old[0];
      replaced(before, after);
      return after;
    }

    @Override
    public void clear()
    {
      MBeans.unregisterMBeansFor(map.values());
      map.clear();
    }

    @Override
    public Set<Entry<K, V>> entrySet()
    {
      return new AbstractSet<>()
      {
        @Override
        public Iterator<Entry<K, V>> iterator()
        {
          Iterator<Entry<K, V>> iterator = map.entrySet().iterator();
          return new Iterator<>()
          {
            private Entry<K, V> current;

            @Override
            public boolean hasNext()
            {
              return iterator.hasNext();
            }

            @Override
            public Entry<K, V> next()
            {
              current = iterator.next();
              Entry<K, V> entry = current;
              return new SimpleEntry<>(entry.getKey(), entry.getValue())
              {
                private static final long serialVersionUID = 1L;

                @Override
                public V setValue(V value)
                {
                  super.setValue(value);
                  return replaced(entry.setValue(value), value);
                }
              };
            }

            @Override
            public void remove()
            {
              V value = current.getValue();
              iterator.remove();
              MBeans.unregisterMBeanFor(value);
            }
          };
        }

        @Override
        public int size()
        {
          return map.size();
        }
      };
    }

    @Override
    public boolean equals(Object obj)
    {
      return obj == this || map.equals(obj);
    }

    @Override
    public int hashCode()
    {
      return Objects.hashCode(map);
    }

    @Override
    public String toString()
    {
      return map.toString();
    }
  }
}
