// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import java.util.IdentityHashMap;
import java.util.Map;

import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.tree.ITreeModel;

/** Creates the adapter of each model once; subclasses may create their own adapters. */
public class DefaultModelAdapterProvider
{
  private final Map<Object, ULCProxy> adapters = new IdentityHashMap<>();

  /** the adapter of the model (table, table tree, tree or list model), created on first use */
  public synchronized ULCProxy getModelAdapter(Object model)
  {
    ULCProxy adapter = adapters.get(model);
    if (adapter == null)
    {
      if (model instanceof ITableModel tableModel)
      {
        adapter = createTableModelAdapter(tableModel);
      }
      else if (model instanceof ITableTreeModel tableTreeModel)
      {
        adapter = createTableTreeModelAdapter(tableTreeModel);
      }
      else if (model instanceof ITreeModel treeModel)
      {
        adapter = createTreeModelAdapter(treeModel);
      }
      else if (model instanceof IListModel listModel)
      {
        adapter = createListModelAdapter(listModel);
      }
      else
      {
        throw new IllegalArgumentException("No adapter for model " + model);
      }
      adapters.put(model, adapter);
    }
    return adapter;
  }

  protected ULCTableModelAdapter createTableModelAdapter(ITableModel model)
  {
    return new ULCTableModelAdapter(model);
  }

  protected ULCListModelAdapter createListModelAdapter(IListModel model)
  {
    return new ULCListModelAdapter(model);
  }

  protected ULCTableTreeModelAdapter createTableTreeModelAdapter(ITableTreeModel model)
  {
    return new ULCTableTreeModelAdapter(model);
  }

  protected ULCTreeModelAdapter createTreeModelAdapter(ITreeModel model)
  {
    return new ULCTreeModelAdapter(model);
  }
}
