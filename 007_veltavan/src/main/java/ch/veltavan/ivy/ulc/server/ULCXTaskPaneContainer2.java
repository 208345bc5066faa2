package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.valnevo.ulc.community.ulcswingx.server.ExpansionEvent;
import com.valnevo.ulc.community.ulcswingx.server.IExpansionListener;
import com.valnevo.ulc.community.ulcswingx.server.ULCXTaskPane;

/**
 * A container of task panes of a rich dialog, shown one below the other (client:
 * UITaskPaneContainer2). With single task pane open at once, expanding a task pane collapses the
 * others.
 */
public class ULCXTaskPaneContainer2 extends ULCContainer implements IExpansionListener
{
  private static final long serialVersionUID = 1L;

  private boolean fSingleTaskPaneOpenAtOnce;

  public ULCXTaskPaneContainer2()
  {
    this(false);
  }

  public ULCXTaskPaneContainer2(boolean singleTaskPaneOpenAtOnce)
  {
    super();
    fSingleTaskPaneOpenAtOnce = singleTaskPaneOpenAtOnce;
  }

  public void setSingleTaskPaneOpen(boolean singleTaskPaneOpenAtOnce)
  {
    fSingleTaskPaneOpenAtOnce = singleTaskPaneOpenAtOnce;
    setStateUI("singleTaskPaneOpenAtOnce", singleTaskPaneOpenAtOnce);
  }

  /**
   * Task panes added are observed, so that their expansion can collapse the others.
   */
  @Override
  protected ULCComponent addImpl(ULCComponent component, Object constraints)
  {
    ULCComponent added = super.addImpl(component, constraints);
    if (added instanceof ULCXTaskPane taskPane)
    {
      taskPane.addExpansionListener(this);
    }
    return added;
  }

  @Override
  public void remove(ULCComponent component)
  {
    if (component instanceof ULCXTaskPane taskPane)
    {
      taskPane.removeExpansionListener(this);
    }
    super.remove(component);
  }

  /**
   * A task pane was expanded or collapsed. With single task pane open at once, the other task
   * panes are collapsed when one expands.
   */
  @Override
  public void stateChanged(ExpansionEvent event)
  {
    if (fSingleTaskPaneOpenAtOnce && event.isExpanded())
    {
      for (ULCComponent component : getComponents())
      {
        if (component != event.getSource() && component instanceof ULCXTaskPane taskPane)
        {
          taskPane.setCollapsed(true);
        }
      }
    }
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("singleTaskPaneOpenAtOnce", fSingleTaskPaneOpenAtOnce);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.patch.UITaskPaneContainer2";
  }
}
