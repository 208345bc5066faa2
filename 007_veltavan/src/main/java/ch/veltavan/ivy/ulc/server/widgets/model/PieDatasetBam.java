/*
 * Pie dataset keeping one extra property per slice key in an insertion-ordered map. Setting a key
 * again replaces its property in place, removing a value removes its property too, and
 * getExtraProps returns a fresh list in key order.
 */
package ch.veltavan.ivy.ulc.server.widgets.model;

import com.solvozo.base.server.chart.model.DefaultPieDataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extend the {@link DefaultPieDataset} support additional properties.
 */
public class PieDatasetBam extends DefaultPieDataset implements IDatasetBam
{
  private static final long serialVersionUID = 1L;
  private Map<Comparable, Object> extraProps = new LinkedHashMap<Comparable, Object>();

  public PieDatasetBam()
  {
    super();
  }

  public void setValue(Comparable key, Number value, Object extraProp)
  {
    super.setValue(key, value);
    this.extraProps.put(key, extraProp);
  }

  @Override
  public void removeValue(Comparable key)
  {
    super.removeValue(key);
    removeProperty(key);
  }

  public void removeProperty(Comparable key)
  {
    extraProps.remove(key);
  }

  @Override
  public List<Object> getExtraProps()
  {
    // A copy, so callers cannot change the map through the returned list.
    return new ArrayList<Object>(extraProps.values());
  }
}
