// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.adapter;

import com.solvozo.base.server.chart.model.IDataset;

/** Creates the adapter that sends a dataset to the client. */
public final class DatasetAdapterFactoryRegistry
{
  private DatasetAdapterFactoryRegistry()
  {
  }

  /** @return the adapter of the dataset, or null for no dataset */
  public static ULCDatasetAdapter createDatasetAdapter(IDataset dataset)
  {
    return dataset == null ? null : new ULCDatasetAdapter(dataset);
  }
}
