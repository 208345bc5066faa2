/*
 * Shows a configuration's additional properties in an editable two-column name/value table, with
 * one blank row at the end for entering a new property. The content provider lists the properties
 * plus that blank String[] row, and the label provider renders both kinds of row. The cell
 * modifier writes edits back into the configuration: it removes a property whose name is cleared
 * and adds one when a name is typed into the blank row. createControl must run before setInput or
 * isStale, since both use the viewer it creates. isStale compares the table's cells with the model
 * to decide whether the table needs refreshing.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseProperty;
import ch.veltavan.swt.editors.FastTextCellEditor;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class PropertyTable
{
  /**
   * Column property keys, handed to the viewer in column order, so NAME is column 0 and VALUE is
   * column 1 in cell modifier calls.
   */
  private static final String PROP_NAME = "NAME";
  private static final String PROP_VALUE = "VALUE";
  /**
   * Created in createControl; its input is the configuration being edited.
   */
  private TableViewer tableViewer;

  public PropertyTable()
  {
  }

  public class PropertiesCellModifier implements ICellModifier
  {
    @Override
    public boolean canModify(Object element, String property)
    {
      // On the blank row only the name cell can be edited; a value can be entered once the
      // property exists.
      if (element instanceof String[] && !PROP_NAME.equals(property)) {
        return false;
      }
      return true;
    }

    @Override
    public Object getValue(Object element, String property)
    {
      if (element instanceof IDatabaseProperty) {
        if (PROP_NAME.equals(property)) {
          return ((IDatabaseProperty) element).getName();
        } else {
          String value = ((IDatabaseProperty) element).getValue();
          if (value == null) {
            value = "";
          }
          return value;
        }
      } else {
        // The blank row is a two-element array, with index 0 for the name and index 1 for the
        // value.
        if (PROP_NAME.equals(property)) {
          return ((String[]) element)[0];
        } else {
          return ((String[]) element)[1];
        }
      }
    }

    @Override
    public void modify(Object element, String property, Object value)
    {
      // The viewer passes the TableItem here rather than the model element, so the model is read
      // from its data. On the blank row, a non-blank name adds a new property with that name, and
      // blank input is ignored.
      Object data = ((TableItem) element).getData();
      if (data instanceof IDatabaseProperty) {
        if (PROP_NAME.equals(property)) {
          // A name that is empty or only spaces removes the property from the configuration
          // instead of renaming it.
          if (value.toString().trim().length() > 0) {
            ((IDatabaseProperty) data).setName(value.toString());
          } else {
            ((IDatabaseConfiguration) tableViewer.getInput()).removeAdditionalProperty((IDatabaseProperty) data);
          }
        } else {
          ((IDatabaseProperty) data).setValue(value.toString());
        }
      } else {
        // enter new property
        if (data instanceof String[] && value.toString().trim().length() > 0) {
          ((IDatabaseConfiguration) tableViewer.getInput()).addAdditionalProperty(value.toString());
        }
      }
    }
  }

  public class PropertyLabelProvider implements ITableLabelProvider
  {
    @Override
    public void addListener(ILabelProviderListener listener)
    {
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public boolean isLabelProperty(Object element, String property)
    {
      return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener)
    {
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
      // A null value shows as empty text, the same value the cell modifier offers for editing.
      if (element instanceof IDatabaseProperty) {
        if (columnIndex == 0) {
          return ((IDatabaseProperty) element).getName();
        } else {
          String value = ((IDatabaseProperty) element).getValue();
          if (value == null) {
            value = "";
          }
          return value;
        }
      } else {
        // The blank row yields an empty string for each column; any other element gets no text.
        if (element instanceof String[]) {
          return ((String[]) element)[columnIndex];
        }

        return null;
      }
    }
  }

  public class PropertyContentProvider implements IStructuredContentProvider
  {

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
      // not needed
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
      if (inputElement instanceof IDatabaseConfiguration) {
        List<IDatabaseProperty> input = ((IDatabaseConfiguration) inputElement).getAdditionalProperties();
        // One extra slot holds the blank entry row: for example, 2 properties give 3 rows, and the
        // last one is {"", ""}.
        Object[] elements = new Object[input.size() + 1];
        System.arraycopy(input.toArray(), 0, elements, 0, input.size());
        elements[input.size()] = new String[] { "", "" };
        return elements;
      }
      // Any other input yields null.
      return null;
    }
  };

  public void createControl(Composite client, FormToolkit toolkit)
  {
    Composite tableContainer = toolkit.createComposite(client, SWT.WRAP);
    TableWrapData tdc = new TableWrapData(256);
    tdc.valign = 32;
    // Spans three columns of the parent's table-wrap layout.
    tdc.colspan = 3;
    tableContainer.setLayoutData(tdc);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    tableContainer.setLayout(layout);
    // Single selection that covers the whole row.
    Table table = toolkit.createTable(tableContainer, SWT.SINGLE | SWT.FULL_SELECTION);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    TableColumn nameColumn = new TableColumn(table, SWT.NONE);
    TableColumn valueColumn = new TableColumn(table, SWT.NONE);
    nameColumn.setText("Name");
    valueColumn.setText("Value");

    TableLayout tableLayout = new TableLayout();
    // Both columns get equal weight and a minimum width of 20, and both stay resizable.
    tableLayout.addColumnData(new ColumnWeightData(1, 20, true));
    tableLayout.addColumnData(new ColumnWeightData(1, 20, true));
    table.setLayout(tableLayout);

    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 100;
    gd.widthHint = 200;
    table.setLayoutData(gd);

    toolkit.paintBordersFor(tableContainer);

    tableViewer = new TableViewer(table);
    tableViewer.setContentProvider(new PropertyContentProvider());
    tableViewer.setLabelProvider(new PropertyLabelProvider());
    // Property keys are in the same order as the cell editors, so each column gets its own text
    // editor and the modifier sees NAME or VALUE.
    tableViewer.setColumnProperties(new String[] { PROP_NAME, PROP_VALUE });
    tableViewer.setCellModifier(new PropertiesCellModifier());
    tableViewer.setCellEditors(new CellEditor[] { new FastTextCellEditor(table),
            new FastTextCellEditor(table) });
    toolkit.paintBordersFor(client);
  }

  /**
   * Replaces the configuration shown and reloads the rows from it.
   */
  public void setInput(IDatabaseConfiguration configuration)
  {
    tableViewer.setInput(configuration);
    tableViewer.refresh();
  }

  public boolean isStale()
  {
    // With no input the table is never stale; while a cell editor is active it always counts as
    // stale.
    if (tableViewer.getInput() == null) {
      return false;
    }

    if (tableViewer.isCellEditorActive()) {
      return true;
    }

    // Walks the properties with one counter over cells, at row pos/2 and column pos%2, two cells
    // for each property. Example: the second property's name is at pos 2 (row 1, column 0) and its
    // value at pos 3 (row 1, column 1).
    TableItem[] items = tableViewer.getTable().getItems();
    int pos = 0;
    for (IDatabaseProperty property : ((IDatabaseConfiguration) tableViewer.getInput()).getAdditionalProperties()) {
      // need new item
      if (pos / 2 >= items.length) {
        // A property that has no row yet means rows must be added.
        return true;
      }

      if (!items[pos / 2].getText(pos % 2).equals(property.getName())) {
        return true;
      }

      pos++;

      // No bounds check is needed because pos/2 is still the row just checked; a null value is
      // compared as empty text, the way it is displayed.
      if (!items[pos / 2].getText(pos % 2).equals(property.getValue() == null ? "" : property.getValue())) {
        return true;
      }
      pos++;
    }

    // After the loop pos is twice the property count, so having more rows than the properties plus
    // the blank row means stale. Example: 2 properties leave pos at 4, so a table with more than 3
    // rows is stale.
    if (items.length > pos / 2 + 1) {
      return true;
    }

    return false;
  }
}
