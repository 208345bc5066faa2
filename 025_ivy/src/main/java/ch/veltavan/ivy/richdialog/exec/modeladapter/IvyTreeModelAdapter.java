/*
 * Wraps a tree model adapter so that node data requests, structure requests and value updates from
 * the client run with the panel captured at construction pushed onto RichDialogMetaData as the
 * current widget. The panel is popped again when the call ends, whether normally or by an
 * exception.
 */
package ch.veltavan.ivy.richdialog.exec.modeladapter;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.server.StaleReferenceException;
import com.solvozo.base.server.ULCTreeModelAdapter;

import java.lang.ref.WeakReference;

/**
 * see ch.veltavan.ivy.richdialog.exec.modeladapter.IvyTableModelAdapter
 */
public class IvyTreeModelAdapter
    extends ULCTreeModelAdapter
{
  /**
   * @see ch.veltavan.ivy.richdialog.exec.modeladapter.IvyTableModelAdapter#fWeakRichDialogPanel
   */
  private transient WeakReference<IRichDialogPanel> fWeakRichDialogPanel;

  public IvyTreeModelAdapter(ITreeModel treeModel)
  {
    super(treeModel);
    // The field is transient and weak, so it does not keep the panel alive. After the panel is
    // garbage collected, getRichDialogPanel throws StaleReferenceException.
    fWeakRichDialogPanel = new WeakReference<IRichDialogPanel>(RichDialogMetaData.getRichDialogPanel());
  }

  @Override
  protected void requestData(int[][] nodeDescriptions)
  {
    RichDialogMetaData.pushWidget(getRichDialogPanel());
    try
    {
      super.requestData(nodeDescriptions);
    }
    finally
    {
      // Popping in finally keeps the widget stack balanced when the superclass call throws;
      // without it the pushed panel would remain on the stack after the call.
      RichDialogMetaData.popWidget();
    }
  }

  @Override
  protected void requestStructure(int[][] nodeDescriptions)
  {
    RichDialogMetaData.pushWidget(getRichDialogPanel());
    try
    {
      super.requestStructure(nodeDescriptions);
    }
    finally
    {
      RichDialogMetaData.popWidget();
    }
  }

  @Override
  protected void updateCellValues(int[][] nodeDescriptions, Object[] values)
  {
    RichDialogMetaData.pushWidget(getRichDialogPanel());
    try
    {
      super.updateCellValues(nodeDescriptions, values);
    }
    finally
    {
      RichDialogMetaData.popWidget();
    }
  }

  private ULCComponent getRichDialogPanel()
  {
    ULCComponent rdPanel = (ULCComponent) fWeakRichDialogPanel.get();
    if (rdPanel == null)
    {
      throw new StaleReferenceException("Stale rich dialog panel reference.");
    }
    return rdPanel;
  }
}
