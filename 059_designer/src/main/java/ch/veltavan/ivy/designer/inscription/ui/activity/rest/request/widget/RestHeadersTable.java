/*
 * Edits HTTP request headers as name/value rows of the shared Row type. The name column offers a
 * combo of header names, read by reflection from the JAX-RS HttpHeaders constants plus one extra
 * name. The value column picks its editor per row through TypedCellEditSupportExtension: an Accept
 * header gets a combo of well-known media types and any other header gets a script expression
 * editor. validateValue applies the same split, so only script values are checked as expressions.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.RestMediaType;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog.IvyScriptCellEditor;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.swt.editors.StringComboBoxCellEditor;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.editors.TypedCellEditSupport;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Row;
import ch.veltavan.swt.table.TypedTableViewerColumn;
import ch.veltavan.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.HttpHeaders;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class RestHeadersTable extends ScriptableTableComposite<Row> {

  /**
   * Editing support whose editor depends on the row. Each of the two editors is created on first
   * need and then reused for every row.
   */
  private class TypedCellEditSupportExtension extends TypedCellEditSupport<Row> {
    private final TypedTableViewerColumn<Row> column;

    private StringComboBoxCellEditor comboEditor;
    private IvyScriptCellEditor scriptEditor;

    private TypedCellEditSupportExtension(TypedTableViewerColumn<Row> column) {
      super(column.getViewer());
      this.column = column;
    }

    @Override
    protected Object readValue(Row element) {
      return element.value;
    }

    @Override
    protected void applyValue(Row element, Object value) {
      // After the value is written, the viewer is refreshed and the column fires its change event,
      // so listeners see the edit.
      element.value = (String) value;
      column.getViewer().refresh();
      column.fireChanged();
    }

    @Override
    protected CellEditor getCellEditorOf(Row header) {
      // The match is exact and case-sensitive, so a header named "accept" gets the script editor.
      if (header.name.equals("Accept")) {
        return combo();
      }
      return script();
    }

    private CellEditor combo() {
      if (comboEditor == null) {
        comboEditor = createExandableComboCellEditor(RestMediaType.getWellKnownAcceptTypes());
      }
      return comboEditor;
    }

    private CellEditor script() {
      if (scriptEditor == null) {
        scriptEditor = createExpressionHtmlEditor();
      }
      return scriptEditor;
    }
  }

  public RestHeadersTable(Composite parent, int style) {
    super(parent, style);
    withNewRowSupplier(() -> new Row());
    withActionBar();
    addNameComboColumn();
    addValueColumn();
  }

  private void addNameComboColumn() {
    addColumn("Name", new ColumnWeightData(1, true))
    .withTextProvider(header -> header.name)
    .withEditingSupport(
      this::createHttpHeaderCombo,
      header -> header.name,
      edit -> edit.element.name = (String) edit.value
    );
  }

  private StringComboBoxCellEditor createHttpHeaderCombo() {
    var editor = new StringComboBoxCellEditor(viewer.getTable(), getKnownHttpHeaders());
    // Hooks the combo control to the table's cellNavigator through TraverseKeyListener, the same
    // way the parameter table's kind combo is hooked.
    TraverseKeyListener.install(editor.getControl(), cellNavigator);
    return editor;
  }

  private void addValueColumn() {
    TypedTableViewerColumn<Row> column = addColumn("Value", new ColumnWeightData(2, true))
      .withTextProvider(param -> param.value)
      .withExtendedValidator(this::validateValue)
      .withTextFont(target -> IvyScriptEditor.getDefaultCodeFont());
    column.setEditingSupport(new TypedCellEditSupportExtension(column));
  }

  private ValidationResult validateValue(Row header) {
    if (header.name.equals("Accept")) {
      return ValidationResult.SUCCESS;
    }
    return validateExpression(header.value);
  }

  private static String[] getKnownHttpHeaders() {
    List<Object> headerList = Arrays.stream(HttpHeaders.class.getDeclaredFields())
        .map(field -> {
          try {
            // forceAccess is true, so non-public static fields are read as well. A field that
            // still cannot be read adds an empty entry.
            return FieldUtils.readStaticField(field, true);
          } catch (IllegalAccessException ex) {
            return "";
          }
        })
        .collect(Collectors.toList()); // must be mutatable
    // Appended after the reflected constants, so it appears last in the name combo.
    headerList.add("X-Requested-By");

    return headerList.toArray(new String[headerList.size()]);
  }

  public static void main(String[] args) {
    RootTestShell.run(RestHeadersTable::createTestTable);
  }

  private static RestHeadersTable createTestTable(Shell shell) {
    var table = new RestHeadersTable(shell, SWT.NONE);

    List<Row> headers = new ArrayList<Row>();
    headers.add(new Row("Accept", "*/*"));
    headers.add(new Row("Accept-Encoding", "\"UTF-8\""));
    headers.add(new Row("MyOwnHeader", "hey there"));
    // Sample rows: Accept opens the media-type combo and the other two open the script editor.
    table.setItems(headers);
    return table;
  }

}
