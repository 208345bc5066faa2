/*
 * Lays out a three-column composite with a port list on the left and a details area on the right.
 * The details area holds a default endpoint text field and an editable table of fallback URIs with
 * Add, Remove, Up and Down buttons. FallbackEndpointTable stores each URI as the value of a Row
 * with an empty key. setUris wraps strings into rows, and getUris unwraps them and drops blank
 * entries. A main method shows the composite in a test shell with three sample URIs.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Row;
import ch.veltavan.swt.table.TableAction;
import ch.veltavan.swt.table.TableComposite;
import ch.veltavan.swt.table.TypedTableViewerColumn;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EndpointComposite extends Composite
{
  final List portsList;
  final Composite detailsComposite;

  Text defaultEndpointText;
  FallbackEndpointTable fallbackTable;

  public EndpointComposite(Composite parent, int style)
  {
    super(parent, style);

    GridLayout gridLayout = new GridLayout(3, false);
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.horizontalSpacing = 0;
    setLayout(gridLayout);
    // Created before the details so the list occupies the first grid column.
    this.portsList = createEndpoints();

    this.detailsComposite = createDetails();
  }

  private List createEndpoints()
  {
    ListViewer listViewer = new ListViewer(this, SWT.BORDER | SWT.V_SCROLL);
    List ports = listViewer.getList();
    GridData gd_ports = new GridData(GridData.FILL_BOTH);
    // The list fills vertically but takes no extra width, leaving the spare horizontal space to
    // the details.
    gd_ports.grabExcessHorizontalSpace = false;
    gd_ports.horizontalAlignment = SWT.LEFT;
    ports.setLayoutData(gd_ports);
    return ports;
  }

  private Composite createDetails()
  {
    Composite details = new Composite(this, SWT.NONE);
    GridData gd_details = new GridData(GridData.FILL_BOTH);
    gd_details.grabExcessVerticalSpace = false;
    gd_details.grabExcessHorizontalSpace = true;
    details.setLayoutData(gd_details);
    // With four columns the label takes column 1 and the text columns 2–3; the two-column table no
    // longer fits in column 4, so it starts a new row in columns 1–2 with the action buttons in
    // column 3.
    GridLayout gl_details = new GridLayout(4, false);
    gl_details.marginLeft = 5;
    gl_details.marginWidth = 0;
    gl_details.marginHeight = 0;
    details.setLayout(gl_details);

    String defaultHint = "URL which is used to call the webservice. The endpoint is defined per port type!";
    Label lblDefault = new Label(details, SWT.NONE);
    lblDefault.setText("Default:");
    lblDefault.setToolTipText(defaultHint);

    defaultEndpointText = new Text(details, SWT.BORDER | SWT.SINGLE | SWT.LEFT_TO_RIGHT);
    GridData textGrid = new GridData(SWT.FILL, SWT.TOP, true, false);
    textGrid.horizontalSpan = 2;
    defaultEndpointText.setLayoutData(textGrid);
    defaultEndpointText.setToolTipText(defaultHint);

    fallbackTable = new FallbackEndpointTable(details, SWT.NONE);
    GridData tableGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
    tableGrid.horizontalSpan = 2;
    // Keeps a few rows visible even when the details area is short.
    tableGrid.minimumHeight = 80;
    fallbackTable.setLayoutData(tableGrid);

    Composite actionComposite = new Composite(details, SWT.NONE);
    RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
    rowLayout.marginBottom = 0;
    rowLayout.marginTop = 0;
    rowLayout.marginRight = 0;
    rowLayout.marginLeft = 0;
    // Fill makes the stacked buttons share one width.
    rowLayout.fill = true;
    actionComposite.setLayout(rowLayout);
    actionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
    // The buttons live in actionComposite but operate on the table's rows.
    fallbackTable.createActionButtons(actionComposite);
    return details;
  }

  static class FallbackEndpointTable extends TableComposite<Row>
  {
    TypedTableViewerColumn<Row> uriColumn;

    public FallbackEndpointTable(Composite parent, int style)
    {
      super(parent, style);
      // Add inserts a row with an empty URI that the user then edits in place.
      super.withNewRowSupplier(() -> newUriRow(""));
      // A single column of weight 1 spans the table; it shows Row.value, and editing writes the
      // new string straight back into that Row.
      uriColumn =
              addColumn("Fallback URIs", new ColumnWeightData(1, true))
              .withTextProvider(row -> row.value)
              .withEditingSupport(this::createTextCellEditor,
                      row -> row.value, edit -> ((Row) edit.element).value = (String) edit.value);

      getViewer().getTable().setToolTipText("Additional endpoints that are used if the default endpoint does not work.");
    }

    public void createActionButtons(Composite actionBar)
    {
      TableAction<Row> actions = getActions();
      // Each button only delegates to the table's TableAction, so row handling stays inside
      // TableComposite.
      createButton(actionBar, "Add", () -> actions.addRow());
      createButton(actionBar, "Remove", () -> actions.removeItem());
      createButton(actionBar, "Up", () -> actions.moveUp());
      createButton(actionBar, "Down", () -> actions.moveDown());
    }

    /**
     * Wraps a Runnable in a selection listener so each button needs one line above.
     */
    private static Button createButton(Composite parent, String text, final Runnable actionImpl)
    {
      Button action = new Button(parent, SWT.NONE);
      action.setText(text);
      action.addSelectionListener(new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          actionImpl.run();
        }
      });
      return action;
    }

    /**
     * @return the non-blank endpoints that are in the list
     */
    public java.util.List<String> getUris()
    {
      // Rows "a", "  " and "b" yield ["a", "b"]; blank rows remain in the table but are not
      // returned.
      java.util.List<Row> items = super.getItems();
      java.util.List<String> validPorts = new ArrayList<>();
      for (Row item : items)
      {
        if (StringUtils.isNotBlank(item.value))
        {
          validPorts.add(item.value);
        }
      }
      return validPorts;
    }

    public void setUris(java.util.List<String> items)
    {
      // An empty input becomes one blank row, so the table always shows an editable line; a fresh
      // list is built, and the caller's list is not touched.
      if (items.isEmpty())
      {
        items = new ArrayList<>();
        items.add("");
      }
      java.util.List<Row> rows = items.stream().map(EndpointComposite::newUriRow).collect(Collectors.toList());
      setItems(rows);
    }
  }

  private static Row newUriRow(String uri)
  {
    // The key stays empty; only value is shown, edited and returned by getUris.
    return new Row("", uri);
  }

  /**
   * Manual preview entry point that opens the composite in a standalone test shell.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(EndpointComposite::createTestTable);
  }

  private static EndpointComposite createTestTable(Shell shell)
  {
    EndpointComposite endpoints = new EndpointComposite(shell, SWT.NONE);
    java.util.List<Row> params = new ArrayList<>();
    params.add(newUriRow("http://localhost/primary"));
    params.add(newUriRow("http://emergency.com/failover"));
    params.add(newUriRow("http://dev/null"));
    // Fills the table directly with rows, without going through setUris.
    endpoints.fallbackTable.setItems(params);
    return endpoints;
  }
}
