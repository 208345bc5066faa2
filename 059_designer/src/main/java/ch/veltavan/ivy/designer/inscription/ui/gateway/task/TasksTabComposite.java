/*
 * Lays out a single-column grid with a tab folder that fills the space in both directions. Every
 * call to createTabItem appends a new sub-tab and returns its TaskTabComposite so the caller can
 * bind it.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.task;

import ch.veltavan.ivy.designer.inscription.ui.event.task.TaskTabComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TasksTabComposite extends Composite
{

  public final TabFolder tabFolder;

  public TasksTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    tabFolder = new TabFolder(this, SWT.NONE);
    tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
  }

  public TaskTabComposite createTabItem(String tabName)
  {
    // Items are added at the end of the folder, so sub-tabs appear in the order of the calls.
    var subTab = new TabItem(tabFolder, SWT.NONE);
    subTab.setText(tabName);
    // The composite is a child of the folder and is also set as the item's control, which makes it
    // visible only while its item is selected.
    var taskTabComposite = new TaskTabComposite(tabFolder);
    subTab.setControl(taskTabComposite);
    return taskTabComposite;
  }

}
