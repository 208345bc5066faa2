/*
 * Wraps a JFace TableViewer that lists one REST client config's properties in a Name and a Value
 * column. selectionChanged sets the config as viewer input, the content provider turns it into its
 * property list, and the label provider renders each row, masking password values. Editing is
 * wired only when the editor is not immutable, and then only the Value cell is editable, writing
 * straight into the IRestProperty. The viewer and name column are package-visible so the owning
 * section can add tooltips and read the selection.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Table for the properties of a REST client.
 */
class PropertiesTable {

  /**
   * Column property key of the value column; the cell modifier compares against it, so it must
   * match the key given to setColumnProperties.
   */
  private static final String VALUE = "value";
  TableViewer tableViewer;
  TableViewerColumn tableNameCol;

  PropertiesTable(Composite panel, FormToolkit formToolkit, IModifyable modifyable) {
    
    Table table = formToolkit.createTable(panel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    formToolkit.adapt(table, true, true);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    tableViewer = new TableViewer(table);
    tableViewer.setContentProvider(new PropertyContentProvider());
    // Without a cell modifier and editors the table is read-only; the null editor at index 0 keeps
    // names fixed, while index 1 edits values as text.
    if (!modifyable.isImmutable()) {
      tableViewer.setCellModifier(new PropertyCellModifier());
      tableViewer.setCellEditors(new CellEditor[] {null, new TextCellEditor(table)});
    }
    tableViewer.setLabelProvider(new PropertyLabelProvider());
    // Maps column index to the property string the cell modifier receives: 0 is name, 1 is VALUE.
    tableViewer.setColumnProperties(new String[] {"name", VALUE});

    var nameColumn = new TableColumn(table, SWT.NONE);
    nameColumn.setText("Name");
    nameColumn.setWidth(200);
    // Exposed so PropertiesSection can install its own label provider and tooltips on the name
    // column.
    tableNameCol = new TableViewerColumn(tableViewer, nameColumn);

    var valueColumn = new TableColumn(table, SWT.NONE);
    valueColumn.setText("Value");
    valueColumn.setWidth(200);
  }

  void setLayoutData(Object layoutData) {
    this.tableViewer.getTable().setLayoutData(layoutData);
  }

  void selectionChanged(IRestClientConfig selectedRestClientConfig) {
    this.tableViewer.setInput(selectedRestClientConfig);
  }

  void refresh() {
    this.tableViewer.refresh();
  }

  /**
   * Returns the first selected property or null when nothing is selected; further selected rows
   * are ignored.
   */
  public IRestProperty getSelection() {
    IStructuredSelection selection = (IStructuredSelection) this.tableViewer.getSelection();
    if (selection.isEmpty()) {
      return null;
    }
    return (IRestProperty) selection.getFirstElement();
  }

  /**
   * Content provider for properties.
   */
  private static class PropertyContentProvider implements IStructuredContentProvider {
    @Override
    public void dispose() {
      // implements IStructuredContentProvider
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // implements IStructuredContentProvider
    }

    @Override
    public Object[] getElements(Object inputElement) {
      // Expects the input set by selectionChanged to be an IRestClientConfig; its property list is
      // copied into an array on each call.
      return ((IRestClientConfig) inputElement).getProperties().toArray();
    }
  }

  /**
   * Label provider for properties.
   */
  private static class PropertyLabelProvider implements ITableLabelProvider {
    @Override
    public void addListener(ILabelProviderListener listener) {
      // implements ITableLabelProvider
    }

    @Override
    public void dispose() {
      // implements ITableLabelProvider
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
      // Returning true makes the viewer relabel a row on any property update.
      return true;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
      // implements ITableLabelProvider
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      IRestProperty property = (IRestProperty) element;
      if (columnIndex == 0) {
        return property.getName();
      }

      // Password values become one asterisk per character, e.g. a six-character value shows as
      // ******, so only the length stays visible.
      if (property.isPassword()) {
        return StringUtils.repeat("*", property.getValue().length());
      }
      return property.getValue();
    }
  }

  /**
   * Cell modifier provides the mapping from the table cell to the model.
   */
  private static class PropertyCellModifier implements ICellModifier {

    @Override
    public boolean canModify(Object element, String property) {
      // Only the VALUE column accepts edits.
      return VALUE.equals(property);
    }

    @Override
    public Object getValue(Object element, String property) {
      IRestProperty restProperty = (IRestProperty) element;
      if (VALUE.equals(property)) {
        return restProperty.getValue();
      }
      return null;
    }

    @Override
    public void modify(Object element, String property, Object value) {
      // The viewer may pass the table item instead of the model element; the item's data holds the
      // IRestProperty.
      if (element instanceof Item) {
        element = ((Item) element).getData();
      }

      IRestProperty restProperty = (IRestProperty) element;
      if (VALUE.equals(property)) {
        restProperty.setValue(value.toString());
      }
    }
  }
}
