/*
 * A mapping table that always allows only one selected row, plus a main method that shows it in a
 * test shell with two sample name and value rows.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.request;

import ch.veltavan.ivy.guiComponents.swt.tables.MappingTable;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Row;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class WebServiceClientPropertyTable extends MappingTable
{
  public WebServiceClientPropertyTable(Composite parent, int style)
  {
    // SWT.SINGLE is OR'd into the caller's style, so single selection holds whatever style is
    // passed.
    super(parent, style | SWT.SINGLE);
  }

  public static void main(String[] args)
  {
    // Standalone launcher for looking at the table on its own.
    RootTestShell.run(WebServiceClientPropertyTable::createTestTable);
  }

  private static WebServiceClientPropertyTable createTestTable(Shell shell)
  {
    WebServiceClientPropertyTable propertyTable = new WebServiceClientPropertyTable(shell, SWT.SINGLE);

    List<Row> params = new ArrayList<>();
    params.add(new Row("username", "admin"));
    params.add(new Row("password", "nimda"));

    propertyTable.setItems(params);
    return propertyTable;
  }
}
