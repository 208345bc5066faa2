/*
 * Category dataset that also records one extra property per setValue call in a list, which
 * getExtraProps returns as the same live list. The list follows call order, not keys: setting the
 * same cell twice adds two entries.
 */
package ch.veltavan.ivy.ulc.server.widgets.model;

import com.solvozo.base.server.chart.model.DefaultCategoryDataset;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended {@link DefaultCategoryDataset} support more properties.
 */
public class CategoryDatasetBam extends DefaultCategoryDataset implements IDatasetBam
{
  private static final long serialVersionUID = 1L;

  private List<Object> extraProps;

  public CategoryDatasetBam()
  {
    super();
    this.extraProps = new ArrayList<Object>();
  }

  public void setValue(Comparable rowKey, Comparable columnKey, Number value, Object extraProp)
  {
    super.setValue(rowKey, columnKey, value);
    extraProps.add(extraProp);
  }

  @Override
  public List<Object> getExtraProps()
  {
    return extraProps;
  }
}
