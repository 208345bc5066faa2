/*
 * Lays out the query-type header in a four-column grid. The first row holds the query-kind and
 * database combos. The second row holds the table label, a read-only table-name field with a
 * browse button, and a button for the generated SQL. Clicking the table name fires the browse
 * button's selection listeners, so both open the same action. showTable swaps the table field for
 * an empty placeholder while the SQL button keeps its column, and main opens the composite in a
 * test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.events.MouseAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DbTypeComposite extends Composite
{
  public final ExtendableComboViewer sqlVerb;
  public final ExtendableComboViewer dbName;
  private final Label tableLbl;
  public final Text tableName;
  public final Button sqlExecutor;
  public final ToolItem tableBrowser;
  private final Composite tblWrapper;
  private final Label tablePlaceholder;

  public DbTypeComposite(Composite parent, int style)
  {
    super(parent, style);
    this.setLayout(new GridLayout(4, false));

    Label verbLbl = new Label(this, SWT.NONE);
    verbLbl.setText("Query Kind");
    this.sqlVerb = new ExtendableComboViewer(this, SWT.READ_ONLY);
    this.sqlVerb.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Label uriLbl = new Label(this, SWT.NONE);
    uriLbl.setText("Database");
    this.dbName = new ExtendableComboViewer(this, SWT.READ_ONLY);
    this.dbName.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    this.tableLbl = new Label(this, SWT.NONE);
    this.tableLbl.setText("Table");
    this.tablePlaceholder = new Label(this, SWT.NONE);
    // The placeholder starts excluded, so with the table shown the second row reads label,
    // wrapper, spacer, button.
    GridUtil.exclude(this.tablePlaceholder, true);

    this.tblWrapper = createWrapper(this);
    this.tblWrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    this.tableName = new Text(this.tblWrapper, SWT.BORDER);
    this.tableName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    ToolBar actions = new ToolBar(this.tblWrapper, SWT.NONE);
    this.tableBrowser = new ToolItem(actions, SWT.PUSH);
    this.tableBrowser.setImage((Image) IconFactory.get(this.tblWrapper).getTable(Size.SIZE_16));

    // The hand cursor signals that the non-editable field reacts to clicks.
    var clickable = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
    this.tableName.setCursor(clickable);
    this.tableName.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseDown(MouseEvent e)
      {
        // Forwards a selection event so that whatever listeners are bound to the toolbar item run,
        // as if the item itself had been pressed.
        tableBrowser.notifyListeners(SWT.Selection, new Event());
      }
    });
    this.tableName.setEditable(false);

    // The empty spacer takes the third cell, so the SQL button lands in the fourth column, aligned
    // to the end.
    Label spacer = new Label(this, SWT.NONE);
    spacer.setText("");
    this.sqlExecutor = new Button(this, SWT.PUSH);
    this.sqlExecutor.setText("Show Generated SQL");
    this.sqlExecutor.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
  }

  private static Composite createWrapper(Composite parent)
  {
    // Two columns with zero margins and spacing, so the text field and its toolbar sit flush
    // inside a single grid cell.
    Composite tblWrapper = new Composite(parent, SWT.NONE);
    GridLayout grid = new GridLayout(2, false);
    grid.marginBottom = 0;
    grid.marginWidth = 0;
    grid.marginHeight = 0;
    grid.horizontalSpacing = 0;
    grid.verticalSpacing = 0;
    tblWrapper.setLayout(grid);
    return tblWrapper;
  }

  /**
   * @param show <code>true</code> make table visible
   */
  public void showTable(boolean show)
  {
    // Blanks the caption when hidden. The wrapper and the placeholder always get opposite exclude
    // flags, so one of them fills the cell and the row keeps four cells. layout(true) then
    // recomputes the positions.
    this.tableLbl.setText(show ? "Table" : "");
    GridUtil.exclude(this.tblWrapper, !show);
    GridUtil.exclude(this.tablePlaceholder, show);
    this.layout(true);
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new DbTypeComposite(shell, SWT.NONE));
  }

}
