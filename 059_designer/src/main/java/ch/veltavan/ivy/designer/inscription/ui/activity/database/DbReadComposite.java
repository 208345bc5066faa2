/*
 * Shows a "Select all fields" checkbox above a fields table that has a selection column. The table
 * fills the remaining space and is kept at least 100 pixels tall; both widgets are exposed as
 * public fields for binding, and main shows the panel alone in a RootTestShell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbFieldsTable;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DbReadComposite extends Composite
{
  public final DbFieldsTable fields;
  public final Button all;

  public DbReadComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(1, false));

    all = new Button(this, SWT.CHECK);
    all.setText("Select all fields");
    all.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    fields = new DbFieldsTable(this, SWT.NONE);
    fields.addSelectColumn();
    var grid = new GridData(SWT.FILL, SWT.FILL, true, true);
    grid.minimumHeight = 100;
    fields.setLayoutData(grid);
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new DbReadComposite(shell, SWT.NONE));
  }
}
