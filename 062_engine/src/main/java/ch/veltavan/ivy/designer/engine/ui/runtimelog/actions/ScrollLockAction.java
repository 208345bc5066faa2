/*
 * A check-box action that toggles scroll lock on the runtime log view. The view holds the state,
 * and the action mirrors it.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.actions;

import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.RuntimeLogView;

import org.eclipse.jface.action.Action;

/**
 * Enable/Disable scroll lock action.
 */
public class ScrollLockAction extends Action
{
  private static final String NAME = "Scroll Lock";
  
  private final RuntimeLogView runtimeLogView;

  public ScrollLockAction(RuntimeLogView runtimeLogView)
  {
    super(NAME, AS_CHECK_BOX);
    this.runtimeLogView = runtimeLogView;
    setImageDescriptor(EngineUIPlugin.createImageDescriptor("icons/scroll_lock.gif"));
    setToolTipText("Scroll Lock");
    // The initial checked state is copied from the view, so the box matches the view when first
    // shown.
    setChecked(runtimeLogView.isScrollLock());
  }

  @Override
  public void run()
  {
    // Inverts the view's own flag instead of reading isChecked. The two only stay in step if
    // nothing else changes the view's scroll lock.
    runtimeLogView.setScrollLock(!runtimeLogView.isScrollLock());
  }
}
