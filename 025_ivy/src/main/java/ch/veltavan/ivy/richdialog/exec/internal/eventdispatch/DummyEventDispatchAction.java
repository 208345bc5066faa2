/*
 * Implements every listener method of IEventDispatchAction with an empty body, so any widget event
 * that reaches it is ignored: nothing is dispatched, no hint is chosen, nothing is logged and no
 * error can be raised. It can be put wherever an IEventDispatchAction is required but no reaction
 * to widget events is wanted. Unlike AbstractEventDispatchAction, it holds no exception handler
 * and has no dispatchEvent hook for subclasses.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.ivy.richdialog.component.event.TreeLoadEvent;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchAction;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RdPanelEvent;
import ch.veltavan.ivy.ulc.server.TabClosingRequestEvent;
import ch.veltavan.ivy.ulc.server.webbrowser.WebBrowserEvent;

import com.valnevo.ulc.community.ulcswingx.server.ClickedEvent;
import com.valnevo.ulc.community.ulcswingx.server.ExpansionEvent;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.AdjustmentEvent;
import com.solvozo.base.application.event.FocusEvent;
import com.solvozo.base.application.event.HyperlinkEvent;
import com.solvozo.base.application.event.KeyEvent;
import com.solvozo.base.application.event.ListSelectionEvent;
import com.solvozo.base.application.event.PopupMenuEvent;
import com.solvozo.base.application.event.SelectionChangedEvent;
import com.solvozo.base.application.event.TreeExpansionEvent;
import com.solvozo.base.application.event.TreeSelectionEvent;
import com.solvozo.base.application.event.ValueChangedEvent;
import com.solvozo.base.application.event.WindowEvent;

/**
 * Dummy implementation of {@link IEventDispatchAction}
 */
public class DummyEventDispatchAction extends IEventDispatchAction
{
  private static final long serialVersionUID = 1L;

  public void actionPerformed(ActionEvent event)
  {
  }

  public void keyTyped(KeyEvent event)
  {
  }

  public void windowClosing(WindowEvent event)
  {
  }

  /**
   * The event type is not read either, so every kind of display change is dropped.
   */
  @Override
  public void displayChanged(DisplayEvent event)
  {
  }

  public void focusGained(FocusEvent event)
  {
  }

  public void focusLost(FocusEvent event)
  {
  }

  public void valueChanged(ValueChangedEvent event)
  {
  }

  @Override
  public void valueChanged(ListSelectionEvent event)
  {
  }

  public void adjustmentValueChanged(AdjustmentEvent event)
  {
  }

  /**
   * Collapse and expand are both dropped, so tree state changes trigger no rule.
   */
  @Override
  public void treeCollapsed(TreeExpansionEvent event)
  {
  }

  @Override
  public void treeExpanded(TreeExpansionEvent event)
  {
  }

  @Override
  public void valueChanged(TreeSelectionEvent event)
  {
  }

  public void linkActivated(HyperlinkEvent event)
  {
  }

  public void linkError(HyperlinkEvent event)
  {
  }

  @Override
  public void rdBroadcastReceived(RdBroadcastEvent event)
  {
  }

  @Override
  public void rdMethodInvoked(RdMethodCallEvent event)
  {
  }

  @Override
  public void rdEventFired(RdPanelEvent event)
  {
  }

  public void stateChanged(ClickedEvent event)
  {
  }

  @Override
  public void treeNeedsLoading(TreeLoadEvent event)
  {
  }

  /**
   * Both expanded and collapsed changes are dropped here, whereas the abstract dispatcher maps
   * them to two separate hints.
   */
  public void stateChanged(ExpansionEvent event)
  {
  }

  public void locationChanged(WebBrowserEvent event)
  {
  }

  public void selectionChanged(SelectionChangedEvent event)
  {
  }

  public void popupMenuHasBecomeVisible(PopupMenuEvent event)
  {
  }

  public void popupMenuHasBecomeInvisible(PopupMenuEvent event)
  {
  }

  public void popupMenuCanceled(PopupMenuEvent event)
  {
  }

  /**
   * Ends the set of listener methods; each one matches a method of AbstractEventDispatchAction and
   * leaves its event unused.
   */
  public void tabCloseRequest(TabClosingRequestEvent event)
  {
  }

}
