// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Values by key, in the order the keys were first set. */
public class DefaultPieDataset extends AbstractDataset
{
  private static final long serialVersionUID = 1L;

  private final Map<Comparable<?>, Number> values = new LinkedHashMap<>();

  public int getItemCount() { return values.size(); }

  public int getKeyCount() { return getItemCount(); }

  public List<Comparable<?>> getKeys() { return new ArrayList<>(values.keySet()); }

  public Comparable<?> getKey(int index) { return getKeys().get(index); }

  public Number getValue(Comparable<?> key) { return values.get(key); }

  public Number getValue(int index) { return values.get(getKey(index)); }

  public void setValue(Comparable<?> key, Number value)
  {
    values.put(key, value);
    fireDatasetChanged();
  }

  public void removeValue(Comparable<?> key)
  {
    if (values.remove(key) != null || values.containsKey(key))
    {
      fireDatasetChanged();
    }
  }

  public void clear()
  {
    values.clear();
    fireDatasetChanged();
  }
}
