// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.adapter;

import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.server.chart.model.ICategoryDataset;
import com.solvozo.base.server.chart.model.IDataset;
import com.solvozo.base.server.chart.model.DefaultPieDataset;

/** Sends a dataset to the client, again whenever it changes. */
public class ULCDatasetAdapter extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private final IDataset dataset;

  public ULCDatasetAdapter(IDataset dataset)
  {
    this.dataset = dataset;
    dataset.addDatasetChangeListener(this::sendData);
  }

  public IDataset getDataset()
  {
    return dataset;
  }

  @Override
  protected String typeString()
  {
    return dataset instanceof DefaultPieDataset ? "com.solvozo.base.client.chart.adapter.UIPieDatasetAdapter"
            : "com.solvozo.base.client.chart.adapter.UICategoryDatasetAdapter";
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    sendData();
  }

  /** keys and values: for a pie dataset keys[] and values[]; for a category dataset rowKeys[], columnKeys[], values[][] */
  private void sendData()
  {
    if (dataset instanceof DefaultPieDataset pie)
    {
      Object[] values = new Object[pie.getItemCount()];
      for (int index = 0; index < values.length; index++)
      {
        values[index] = pie.getValue(index);
      }
      invokeUI("setData", new Object[] {pie.getKeys().toArray(), values});
    }
    else if (dataset instanceof ICategoryDataset category)
    {
      Object[][] values = new Object[category.getRowCount()][category.getColumnCount()];
      for (int row = 0; row < values.length; row++)
      {
        for (int column = 0; column < values[row].length; column++)
        {
          values[row][column] = category.getValue(row, column);
        }
      }
      invokeUI("setData", new Object[] {category.getRowKeys().toArray(), category.getColumnKeys().toArray(), values});
    }
  }
}
