/*
 * Toolbar that holds a dialog field's smart buttons. It is created centered, fills its grid cell
 * horizontally, aligns to the top and uses a grid layout with zero margins.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class SmartButtonGroup extends ToolBar
{
  public SmartButtonGroup(Composite parent)
  {
    super(parent, SWT.CENTER);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.BEGINNING;

    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    this.setLayout(gridLayout);
    this.setLayoutData(gridData);
  }

  /**
   * The empty override lets SWT accept this ToolBar subclass.
   */
  @Override
  protected void checkSubclass()
  {
    // allow subclass
  }
}
