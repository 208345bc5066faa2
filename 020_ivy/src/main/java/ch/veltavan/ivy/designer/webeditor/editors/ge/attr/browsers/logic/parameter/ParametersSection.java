/*
 * Composite holding a single-selection table with a name column and an editable value column for
 * the parameters of a logic element. setInput copies elements into an owned list that serves as
 * the viewer input and as the row order ParameterEditingSupport navigates. setupCellEditor must
 * run before validation or editing, because it stores the LogicBrowser that both rely on. A blank
 * value shows its name in red with a tooltip and disables the dialog's OK button. Resizing the
 * table or the name column stretches the value column over the remaining width.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.w3c.dom.Element;

/**
 * Creates a TableViewer which displays parameters of method
 * {@link ParameterEditingSupport} of {@link ParametersSection} is responsible to display and edit values inside the {@link TableViewer}
 * Added an unique cell editor {@link ParamDataDialogCellEditor}
 */
public class ParametersSection extends Composite
{
  private static final String UNUSED = "unused";
  /**
   * The same list instance is the viewer input, so getInput callers see live contents that
   * setInput replaces in place.
   */
  private final List<ParameterElement> fParameterElements = new ArrayList<>();
  private TableViewer fTableViewer;
  private TableColumn fNameColumn;
  private TableColumn fValueColumn;
  private TableViewerColumn fValueViewerColumn;
  /**
   * handleResize does nothing until this is set at the end of createContents.
   */
  private boolean fIsAllColumnLoaded;
  private LogicBrowser fDialog;

  public ParametersSection(Composite parent, int style)
  {
    super(parent, style);
    createContents(this);
  }

  /**
   * Creates the contents and layout for the Parameters Section
   */
  private void createContents(Composite parent)
  {
    GridLayout layout = new GridLayout(1, false);
    layout.marginBottom = 0;
    layout.marginTop = 0;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);
    // SINGLE selection keeps one selected row, which ParameterEditingSupport reads as the current
    // row.
    Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    fTableViewer = new TableViewer(table);
    ColumnViewerToolTipSupport.enableFor(fTableViewer);
    GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
    gridData.heightHint = 90;
    table.setLayoutData(gridData);
    // Creation order makes name column 0 and value column 1; the editing support relies on index
    // 1.
    fNameColumn = new TableColumn(table, SWT.SINGLE);
    fNameColumn.setText("Parameter Name");
    fNameColumn.setWidth(155);
    fValueColumn = new TableColumn(table, SWT.SINGLE);
    fValueColumn.setText("Parameter Value");
    fValueColumn.setWidth(340);
    TableViewerColumn nameViewerColumn = new TableViewerColumn(fTableViewer, fNameColumn);
    fValueViewerColumn = new TableViewerColumn(fTableViewer, fValueColumn);
    nameViewerColumn.setLabelProvider(new NameColumnLabelProvider());
    fValueViewerColumn.setLabelProvider(new ValueColumnLabelProvider());
    fTableViewer.setContentProvider(new ArrayContentProvider());
    // Both the table and the name column trigger the same recalculation, so dragging the name
    // column also resizes the value column.
    table.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(ControlEvent e)
      {
        handleResize();
      }
    });
    fNameColumn.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(ControlEvent e)
      {
        handleResize();
      }
    });
    fIsAllColumnLoaded = true;
  }

  public void setupCellEditor(Element srcElement, LogicBrowser dialog)
  {
    // Must be assigned before the editing support is constructed, because its constructor calls
    // getLogicBrowser to pick the editor type.
    fDialog = dialog;
    fValueViewerColumn.setEditingSupport(new ParameterEditingSupport(fTableViewer, this, srcElement));
  }

  public TableViewer getTableViewer()
  {
    return fTableViewer;
  }

  public void setInput(List<ParameterElement> parameterElements)
  {
    fParameterElements.clear();
    // Copies only the element references, so later changes to the caller's list do not affect the
    // table, but edits to the elements themselves do.
    fParameterElements.addAll(parameterElements);
    fTableViewer.setInput(fParameterElements);
  }

  public List<ParameterElement> getInput()
  {
    return fParameterElements;
  }

  @SuppressWarnings(UNUSED)
  public String buildParametersString()
  {
    List<String> parameterValues = fParameterElements.stream()
            .map(ParameterElement::getValue)
            .collect(Collectors.toList()); 
    // Values "a" and "b" give "a, b"; StringUtils.join renders a null value as an empty string.
    return StringUtils.join(parameterValues, ", ");
  }

  /**
   * Validate parameters of a logic element
   * @return true, if all parameter's values are valid, otherwise false
   */
  @SuppressWarnings(UNUSED)
  public boolean validateParameters()
  {
    // An empty parameter list counts as valid, so OK is enabled when there is nothing to fill in.
    boolean isValid = true;
    for (ParameterElement parameterElement : fParameterElements)
    {
      // Blank covers null, empty and whitespace-only values; the loop stops at the first one
      // found.
      if (StringUtils.isBlank(parameterElement.getValue()))
      {
        isValid = false;
        break;
      }
    }
    // Fails with a NullPointerException if setupCellEditor has not set the dialog.
    fDialog.updateButton(Window.OK, isValid);
    return isValid;
  }

  /**
   * Stretches the value column over the remaining table width.
   */
  private void handleResize()
  {
    if (fIsAllColumnLoaded)
    {
      Rectangle clientArea = fTableViewer.getTable().getClientArea();
      // With a client width of 500 and a name width of 155, the value column becomes 345; if the
      // name column fills the whole width, the value width stays as it was.
      if (clientArea.width > fNameColumn.getWidth())
      {
        fValueColumn.setWidth(clientArea.width - fNameColumn.getWidth());
      }
    }
  }

  private class ValueColumnLabelProvider extends ColumnLabelProvider
  {
    @Override
    public String getText(Object element)
    {
      if (element instanceof ParameterElement)
      {
        return ((ParameterElement) element).getValue();
      }
      // For any other element, ColumnLabelProvider falls back to the element's toString.
      return super.getText(element);
    }
  }

  private class NameColumnLabelProvider extends ColumnLabelProvider
  {
    @Override
    public String getText(Object element)
    {
      if (element instanceof ParameterElement)
      {
        return ((ParameterElement) element).getName();
      }
      return super.getText(element);
    }
    
    @Override
    public String getToolTipText(Object element)
    {
      // A null result means no tooltip; tooltips are shown only because ColumnViewerToolTipSupport
      // was enabled in createContents.
      if(element instanceof ParameterElement && StringUtils.isBlank(((ParameterElement)element).getValue()))
      {
        return "Parameter must be specified";
      }
      return null;
    }
    
    @Override
    public Color getForeground(Object element)
    {
      if(element instanceof ParameterElement && StringUtils.isBlank(((ParameterElement)element).getValue()))
      {
        // System colors are owned by the display and must not be disposed.
        return getDisplay().getSystemColor(SWT.COLOR_RED);
      }
      return null;
    }
  }

  /**
   * @return the dialog of {@link ParametersSection}
   */
  public LogicBrowser getLogicBrowser()
  {
    // Null until setupCellEditor has been called.
    return fDialog;
  }
}
