/*
 * Hosts smart actions in a toolbar created on the given composite, laid out to fill horizontally
 * at the top with zero margins. Actions are appended through addSmartActions, and dispose removes
 * them and releases the manager.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class SmartActionsGroup {

  private ToolBarManager fToolBarManager;

  public SmartActionsGroup(Composite parent) {
    fToolBarManager = new ToolBarManager(1073742080);
    createControl(parent);
  }

  private void createControl(Composite parent) {
    ToolBar toolbar = fToolBarManager.createControl(parent);

    GridData gridData = new GridData();
    gridData.horizontalAlignment = SWT.FILL;
    gridData.verticalAlignment = SWT.BEGINNING;
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    toolbar.setLayout(gridLayout);
    toolbar.setLayoutData(gridData);
  }

  public void addSmartActions(List<Action> actions) {
    if (!actions.isEmpty()) {
      for (Action action : actions) {
        fToolBarManager.add(action);
      }
    }

    // Runs even for an empty list; with false, JFace rebuilds the toolbar items only when the
    // manager has pending changes.
    fToolBarManager.update(false);
  }

  public void dispose() {
    // Items are removed before the manager itself is disposed.
    fToolBarManager.removeAll();
    fToolBarManager.dispose();
  }

}
