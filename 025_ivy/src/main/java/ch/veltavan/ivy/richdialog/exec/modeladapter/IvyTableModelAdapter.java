package ch.veltavan.ivy.richdialog.exec.modeladapter;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.server.StaleReferenceException;
import com.solvozo.base.server.ULCTableModelAdapter;

import java.lang.ref.WeakReference;

/**
 * IvyTableModelAdapter adds the context to the rich dialog metadata while calling
 * stuff in ulc-library, e.g. the respective ulc panel (@see ulc#ULCTableModelAdapter#requestData(int[], int[])
 * This is necessary to make Ivy`s way of context dependent executions possible.
 */
public class IvyTableModelAdapter
            extends ULCTableModelAdapter
{
  /**
   * Weak reference, so the adapter does not keep the rich dialog panel alive.
   */
  private transient WeakReference<IRichDialogPanel> fWeakRichDialogPanel;

  public IvyTableModelAdapter(ITableModel model)
  {
    super(model);

    // Takes the panel current at construction, so the adapter has to be created while that panel
    // is set in the rich dialog metadata.
    fWeakRichDialogPanel = new WeakReference<IRichDialogPanel>(RichDialogMetaData.getRichDialogPanel());
  }

  /**
   * Replaces the incoming event instead of passing it on; the cast expects its source to be an
   * ITableModel, and the rows and type are kept.
   */
  @Override
  public void tableChanged(TableModelEvent event)
  {
    // column -1: the change is always reported for all columns
    super.tableChanged(new TableModelEvent((ITableModel) event.getSource(),
        event.getFirstRow(),
        event.getLastRow(), -1, event.getType()));
  }

  @Override
  protected void requestData(int[] rows, int[] columns)
  {
    // ULC fetches cells with this panel as the current widget; finally pops it even when the fetch
    // throws.
    RichDialogMetaData.pushWidget(getRichDialogPanel());
    try
    {
      super.requestData(rows, columns);
    }
    finally
    {
      RichDialogMetaData.popWidget();
    }
  }

  @Override
  protected void updateCellValues(int[] rows, int[] columns, Object[] values)
  {
    // Writing cell values runs in the same panel context as reading them, with the same paired
    // push and pop.
    RichDialogMetaData.pushWidget(getRichDialogPanel());
    try
    {
      super.updateCellValues(rows, columns, values);
    }
    finally
    {
      RichDialogMetaData.popWidget();
    }
  }

  private ULCComponent getRichDialogPanel()
  {
    // Throws StaleReferenceException once the panel has been garbage collected; the cast expects a
    // ULCComponent.
    ULCComponent rdPanel = (ULCComponent) fWeakRichDialogPanel.get();
    if (rdPanel == null)
    {
      throw new StaleReferenceException("Stale rich dialog panel reference.");
    }
    return rdPanel;
  }
}
