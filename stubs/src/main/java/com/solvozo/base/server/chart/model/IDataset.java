// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.model;

/** Data of a chart; listeners are told when it changes. */
public interface IDataset
{
  void addDatasetChangeListener(Runnable listener);
}
