/*
 * A MappingTable for REST properties whose name column offers "username" and "password" as
 * suggestions. main opens a test shell holding two sample rows.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.ivy.guiComponents.swt.tables.MappingTable;
import ch.veltavan.swt.editors.StringComboBoxCellEditor;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class RestPropertyTable extends MappingTable
{

  public RestPropertyTable(Composite parent, int style)
  {
    super(parent, style);
  }
  
  @Override
  protected StringComboBoxCellEditor createNameEditor(int nameColumId)
  {
    // The name editor is an expandable combo seeded with the two suggestions.
    return createExandableComboCellEditor(Arrays.asList("username", "password"));
  }
  
  /**
   * Manual preview: RootTestShell.run gets its table from createTestTable.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(RestPropertyTable::createTestTable);
  }

  private static RestPropertyTable createTestTable(Shell shell)
  {
    var restParamTable = new RestPropertyTable(shell, SWT.FILL);
    List<Row> params = new ArrayList<>();
    params.add(new Row("username", "admin"));
    params.add(new Row("password", "nimda"));
    restParamTable.setItems(params);
    return restParamTable;
  }
}
