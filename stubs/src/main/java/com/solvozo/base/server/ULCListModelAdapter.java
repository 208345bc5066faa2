// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import com.solvozo.base.application.IListDataListener;
import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.ULCProxy;

/** Serves the elements of a list model to the client: the elements it requests and the changes. */
public class ULCListModelAdapter extends ULCProxy implements IListDataListener
{
  private static final long serialVersionUID = 1L;

  private final IListModel model;

  public ULCListModelAdapter(IListModel model)
  {
    this.model = model;
    model.addListDataListener(this);
  }

  @Override
  public void contentsChanged(Object source, int index0, int index1)
  {
    invokeUI("contentsChanged", new Object[] {index0, index1, model.getSize()});
  }

  @Override
  public void intervalAdded(Object source, int index0, int index1)
  {
    invokeUI("intervalAdded", new Object[] {index0, index1, model.getSize()});
  }

  @Override
  public void intervalRemoved(Object source, int index0, int index1)
  {
    invokeUI("intervalRemoved", new Object[] {index0, index1, model.getSize()});
  }

  /** the client needs the elements at the indices */
  protected void requestData(int[] indices)
  {
    Object[] values = new Object[indices.length];
    for (int pos = 0; pos < indices.length; pos++)
    {
      values[pos] = model.getElementAt(indices[pos]);
    }
    invokeUI("setData", new Object[] {indices, values});
  }

  /** dispatches the requests of the client */
  public static class ULCListModelAdapterDispatcher extends ULCProxyDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCListModelAdapterDispatcher(ULCListModelAdapter adapter)
    {
      super(adapter);
    }

    public final void requestData(int[] indices)
    {
      ((ULCListModelAdapter) getProxy()).requestData(indices);
    }
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCListModelAdapterDispatcher(this);
  }
}
