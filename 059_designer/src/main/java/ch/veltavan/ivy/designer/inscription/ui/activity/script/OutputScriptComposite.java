/*
 * Plain SWT container for the output tab of a script step: a one-column grid holding a single
 * filterable mapping tree table that fills both directions.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.script;

import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeTableWithFilter;
import ch.veltavan.swt.layout.GridDataBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OutputScriptComposite extends Composite
{
  /**
   * This is public so the tab can bind the output mapping model directly to it.
   */
  public MappingTreeTableWithFilter outputMapping;

  public OutputScriptComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, true));

    outputMapping = new MappingTreeTableWithFilter(this, SWT.NONE);
    outputMapping.setLayoutData(GridDataBuilder.create().horizontalFill().verticalFill().toGridData());
  }
}
