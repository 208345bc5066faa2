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
