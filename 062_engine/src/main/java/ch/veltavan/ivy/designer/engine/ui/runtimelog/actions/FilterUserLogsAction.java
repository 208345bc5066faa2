/*
 * A menu check box that limits the runtime log view to the USER category while checked and removes
 * the category filter when unchecked.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.actions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.RuntimeLogView;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Toggle Category filter 'User'
 */
class FilterUserLogsAction extends Action
{
  private final RuntimeLogView fRuntimeLogView;

  FilterUserLogsAction(RuntimeLogView runtimeLogView)
  {
    super("Show only user logs", AS_CHECK_BOX);
    setImageDescriptor(ImageDescriptor.createFromImage((Image) IconFactory.get().getFilter(Size.SIZE_16)));
    setToolTipText("Show only user log entries");
    fRuntimeLogView = runtimeLogView;
    setEnabled(true);
  }

  @Override
  public void run()
  {
    // For a check-box action, JFace flips the checked state before calling run, so isChecked
    // already holds the user's new choice.
    if (isChecked())
    {
      fRuntimeLogView.setFilter(RuntimeLogCategory.USER);
    } 
    else
    {
      // An unchecked box passes null instead of a category.
      fRuntimeLogView.setFilter(null);
    }
  }
}
