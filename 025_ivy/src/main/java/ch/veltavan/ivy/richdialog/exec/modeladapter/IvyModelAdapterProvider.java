/*
 * Picks the model adapter for each of the four model kinds. Inside a rich dialog process it builds
 * the Ivy adapter, whose constructor records the current rich dialog panel from RichDialogMetaData
 * and later pushes it as context around client data requests. Elsewhere it defers to
 * DefaultModelAdapterProvider.
 */
package ch.veltavan.ivy.richdialog.exec.modeladapter;

import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;

import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.server.DefaultModelAdapterProvider;
import com.solvozo.base.server.ULCListModelAdapter;
import com.solvozo.base.server.ULCTableModelAdapter;
import com.solvozo.base.server.ULCTableTreeModelAdapter;
import com.solvozo.base.server.ULCTreeModelAdapter;

public class IvyModelAdapterProvider extends DefaultModelAdapterProvider
{
  @Override
  protected ULCTableModelAdapter createTableModelAdapter(ITableModel aTableModel)
  {
    // The choice is made once, when the adapter is created, so an adapter built outside a rich
    // dialog process stays a plain default adapter even if it is used in one later.
    if (RichDialogMetaData.isRunningInRichDialogProcess())
    {
      return new IvyTableModelAdapter(aTableModel);
    }
    else
    {
      return super.createTableModelAdapter(aTableModel);
    }
  }

  @Override
  protected ULCListModelAdapter createListModelAdapter(IListModel aListModel)
  {
    // Same rule as for tables: the Ivy list adapter keeps the panel that is current at this
    // moment.
    if (RichDialogMetaData.isRunningInRichDialogProcess())
    {
      return new IvyListModelAdapter(aListModel);
    }
    else
    {
      return super.createListModelAdapter(aListModel);
    }
  }

  @Override
  protected ULCTableTreeModelAdapter createTableTreeModelAdapter(ITableTreeModel aTableTreeModel)
  {
    if (RichDialogMetaData.isRunningInRichDialogProcess())
    {
      return new IvyTableTreeModelAdapter(aTableTreeModel);
    }
    else
    {
      return super.createTableTreeModelAdapter(aTableTreeModel);
    }
  }

  @Override
  protected ULCTreeModelAdapter createTreeModelAdapter(ITreeModel aTreeModel)
  {
    if (RichDialogMetaData.isRunningInRichDialogProcess())
    {
      return new IvyTreeModelAdapter(aTreeModel);
    }
    else
    {
      return super.createTreeModelAdapter(aTreeModel);
    }
  }
}
