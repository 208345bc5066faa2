/*
 * Single-column grid container that stretches to fill its parent and holds one ConditionTable,
 * also stretched both ways. The table is public so that callers can bind it to a model.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.condition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ConditionComposite extends Composite {
  public final ConditionTable tableComposite;

  public ConditionComposite(Composite parent) {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    tableComposite = new ConditionTable(this, SWT.NONE);
    tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }
}
