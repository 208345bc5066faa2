package ch.veltavan.ivy.persistence.restricted.query.order;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Values of a column in the order they should sort in. The query builder writes them as a CASE
 * expression and passes each value as a parameter; values not listed sort after the listed ones.
 * {@link #EMPTY} means no value order and is compared by identity.
 */
public final class ValueOrder
{
  public static final ValueOrder EMPTY = new ValueOrder(Collections.emptyList());

  private final List<Object> values;

  @JsonCreator
  private ValueOrder(@JsonProperty("values") List<Object> values)
  {
    this.values = values;
  }

  @SafeVarargs
  public static <T extends IPersistentEnumeration> ValueOrder of(T... enumerations)
  {
    List<T> list = new ArrayList<>();
    Collections.addAll(list, enumerations);
    return ofEnumerations(list);
  }

  public static ValueOrder of(String... strings)
  {
    List<String> list = new ArrayList<>();
    Collections.addAll(list, strings);
    return ofStrings(list);
  }

  public static ValueOrder of(long... longs)
  {
    List<Long> list = new ArrayList<>();
    for (long value : longs)
    {
      list.add(value);
    }
    return ofLongs(list);
  }

  /**
   * Enumerations are stored by their integer value, so that value is what the order compares.
   */
  public static <T extends IPersistentEnumeration> ValueOrder ofEnumerations(List<T> enumerations)
  {
    List<Object> list = new ArrayList<>();
    for (T enumeration : enumerations)
    {
      list.add(enumeration.intValue());
    }
    return new ValueOrder(list);
  }

  public static ValueOrder ofStrings(List<String> strings)
  {
    return new ValueOrder(new ArrayList<>(strings));
  }

  public static ValueOrder ofLongs(List<Long> longs)
  {
    return new ValueOrder(new ArrayList<>(longs));
  }

  public int size()
  {
    return values.size();
  }

  public Object get(int position)
  {
    return values.get(position);
  }

  @Override
  public String toString()
  {
    return values.toString();
  }
}
