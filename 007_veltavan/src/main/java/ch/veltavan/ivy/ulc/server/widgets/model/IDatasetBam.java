/*
 * Dataset contract that adds a list of extra per-item properties.
 */
package ch.veltavan.ivy.ulc.server.widgets.model;

import com.solvozo.base.server.chart.model.IDataset;

import java.util.List;

public interface IDatasetBam extends IDataset
{
  public List<Object> getExtraProps();
}
