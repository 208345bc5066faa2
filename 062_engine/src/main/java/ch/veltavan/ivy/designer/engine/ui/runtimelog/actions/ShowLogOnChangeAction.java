/*
 * A check-box action that toggles whether the runtime log view is brought forward when a log entry
 * is added. The flag lives in the view.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.actions;

import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.RuntimeLogView;

import org.eclipse.jface.action.Action;

/** Enable/Disable show log on change action. */
public class ShowLogOnChangeAction extends Action
{
  private static final String NAME = "Show Runtime Log when log entry is added";
  
  private final RuntimeLogView runtimeLogView;

  public ShowLogOnChangeAction(RuntimeLogView runtimeLogView)
  {
    super(NAME, AS_CHECK_BOX);
    this.runtimeLogView = runtimeLogView;
    setImageDescriptor(EngineUIPlugin.createImageDescriptor("icons/show_log_on_change.gif"));
    setToolTipText("Show Runtime Log when log entry is added");
    // The box starts from the view's current setting.
    setChecked(runtimeLogView.isShowLogOnChanges());
  }

  @Override
  public void run()
  {
    // Flips the view's flag directly rather than using isChecked. The view's state is therefore
    // the only source of truth, and the box tracks it only while nothing else changes the flag.
    runtimeLogView.setShowLogOnChange(!runtimeLogView.isShowLogOnChanges());
  }
}
