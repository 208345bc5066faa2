package ch.veltavan.ivy.richdialog.exec.modeladapter;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;

import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.server.StaleReferenceException;
import com.solvozo.base.server.ULCListModelAdapter;

import java.lang.ref.WeakReference;

/**
 * IvyListModelAdapter adds the context to the rich dialog metadata while calling
 * stuff in ulc-library, e.g. the respective ulc panel (@see ulc#ULCListModelAdapter#requestData(int[]))
 * This is necessary to make Ivy`s way of context dependent executions possible.
 */
public class IvyListModelAdapter
             extends ULCListModelAdapter
{
  /**
   * Weak reference, so the adapter does not keep the rich dialog panel alive.
   */
  private transient WeakReference<IRichDialogPanel> fWeakRichDialogPanel;

  public IvyListModelAdapter(IListModel model)
  {
    super(model);

    // Takes the panel current at construction, so the adapter has to be created while its panel is
    // set in the rich dialog metadata.
    fWeakRichDialogPanel = new WeakReference<IRichDialogPanel>(RichDialogMetaData.getRichDialogPanel());
  }

  @Override
  protected void requestData(int[] indices)
  {
    // The panel is the current widget while ULC fetches list data; the finally block pops it even
    // if the fetch throws, so pushes and pops stay paired.
    RichDialogMetaData.pushWidget(getRichDialogPanel());
    try
    {
      super.requestData(indices);
    }
    finally
    {
      RichDialogMetaData.popWidget();
    }
  }

  private ULCComponent getRichDialogPanel()
  {
    // Throws StaleReferenceException once the panel has been garbage collected; the cast expects
    // the panel to be a ULCComponent.
    ULCComponent rdPanel = (ULCComponent) fWeakRichDialogPanel.get();
    if (rdPanel == null)
    {
      throw new StaleReferenceException("Stale rich dialog panel reference.");
    }
    return rdPanel;
  }
}
