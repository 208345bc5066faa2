/*
 * Wraps a JFace TableViewer that lists an IWebServiceConfig's properties in a name column and a
 * value column. selectionChanged sets the config as input, and the content provider reads its
 * property list again on each refresh. When the editor is mutable, only the value cell can be
 * edited in place. Password values are drawn as asterisks of the same length.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceProperty;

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

class PropertiesTable {

  /**
   * Column property key shared by the viewer setup and the cell modifier, so the modifier can tell
   * the value column apart.
   */
  private static final String VALUE = "value";

  /**
   * Package-visible so PropertiesSection can enable tooltips on the viewer.
   */
  TableViewer tableViewer;
  /**
   * Package-visible so PropertiesSection can give the name column its own label provider.
   */
  TableViewerColumn tableNameCol;

  PropertiesTable(Composite panel, FormToolkit formToolkit, IModifyable modifyable) {
    Table table =
            formToolkit.createTable(panel, SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
    formToolkit.adapt(table, true, true);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    tableViewer = new TableViewer(table);
    tableViewer.setContentProvider(new PropertyContentProvider());
    if (!modifyable.isImmutable()) {
      tableViewer.setCellModifier(new PropertyCellModifier());
      // Editor indices match the column properties: no editor for the name column, a text editor
      // for the value column.
      tableViewer.setCellEditors(new CellEditor[]{null, new TextCellEditor(table)});
    }
    tableViewer.setLabelProvider(new PropertyLabelProvider());
    tableViewer.setColumnProperties(new String[] {"name", VALUE});

    TableColumn nameColumn = new TableColumn(table, SWT.NONE);
    nameColumn.setText("Name");
    nameColumn.setWidth(200);
    // Only the name column gets a viewer column; the value column is drawn by the viewer's
    // PropertyLabelProvider.
    tableNameCol = new TableViewerColumn(tableViewer, nameColumn);

    var valueColumn = new TableColumn(table, SWT.NONE);
    valueColumn.setText("Value");
    valueColumn.setWidth(200);
  }

  void setLayoutData(Object layoutData) {
    tableViewer.getTable().setLayoutData(layoutData);
  }

  void selectionChanged(IWebServiceConfig wsConfig) {
    tableViewer.setInput(wsConfig);
  }

  void refresh() {
    tableViewer.refresh();
  }

  /**
   * Returns the first selected property, or null when nothing is selected.
   */
  public IWebServiceProperty getSelection() {
    IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
    if (selection.isEmpty()) {
      return null;
    }
    return (IWebServiceProperty) selection.getFirstElement();
  }

  private static class PropertyCellModifier implements ICellModifier {

    @Override
    public boolean canModify(Object element, String property) {
      // Only the value column is editable; the name stays read-only even when a cell modifier is
      // installed.
      return VALUE.equals(property);
    }

    @Override
    public Object getValue(Object element, String property) {
      IWebServiceProperty restProperty = (IWebServiceProperty) element;
      if (VALUE.equals(property)) {
        return restProperty.getValue();
      }
      return null;
    }

    @Override
    public void modify(Object element, String property, Object value) {
      // JFace may pass the table Item instead of the model element, so it is unwrapped to its data
      // before the cast.
      if (element instanceof Item) {
        element = ((Item)element).getData();
      }
      IWebServiceProperty restProperty = (IWebServiceProperty) element;
      if (VALUE.equals(property)) {
        // The text cell editor supplies a String, which is written straight to the property.
        restProperty.setValue(value.toString());
      }
    }
  }

  private static class PropertyContentProvider implements IStructuredContentProvider {

    @Override
    public void dispose() {}

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public Object[] getElements(Object element) {
      IWebServiceConfig config = (IWebServiceConfig) element;
      // Requires the viewer input to be an IWebServiceConfig; a fresh array is built from its
      // properties on every refresh.
      return config.getProperties().toArray();
    }
  }

  private static class PropertyLabelProvider implements ITableLabelProvider {

    @Override
    public void addListener(ILabelProviderListener listener) {}

    @Override
    public void dispose() {}

    @Override
    public boolean isLabelProperty(Object element, String property) {
      // Returning true makes any property update relabel the row.
      return true;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {}

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      IWebServiceProperty property = (IWebServiceProperty) element;
      // Column 0 is the name; any other index gets the value.
      if (columnIndex == 0) {
        return property.getName();
      }
      if (property.isPassword()) {
        // A password value such as "secret" becomes "******"; the length matches the stored value.
        return StringUtils.repeat("*", property.getValue().length());
      }
      return property.getValue();
    }
  }
}
