/*
 * Holds a row of filter controls in a grid with no margins. Each added filter adds one column, so
 * each filter's control takes the next cell of a single row.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FilterGroup extends Composite
{
  private GridLayout fLayout;
  
  public FilterGroup(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout();
  }
  
  private void setLayout()
  {
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.BEGINNING;
    
    fLayout = new GridLayout();
    fLayout.marginWidth = 0;
    fLayout.marginHeight = 0;
    
    setLayout(fLayout);
    setLayoutData(gridData);
  }
  
  public void addFilter(AbstractFilter filter)
  {
    // The column is added before the control is created, so the new control joins the row instead
    // of wrapping to a new one.
    fLayout.numColumns++;
    filter.createControl(this);
  }
}
