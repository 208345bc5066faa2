/*
 * Shows a small modal window reporting a finished export. It displays the written file path and
 * offers a button that closes the window and one that opens the file with the program the
 * operating system associates with it. open builds the widgets, then runs its own event loop and
 * returns only once the window is disposed. Widgets are placed at fixed pixel positions inside a
 * 450 by 147 shell.
 */
package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for showing result of the export process
 */
public class IvyCmsExportSucessfulDialog extends Dialog
{
  /** The upward shift of the dialog from the centre of the primary monitor */
  private static final int SUB_HEIGHT = 100;

  private Shell exportShell;
  private final String filePath;

  public IvyCmsExportSucessfulDialog(Shell parent, String filePath)
  {
    super(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
    this.filePath = filePath;
  }

  public void open()
  {
    // Must run before the shell is used, since it creates the shell.
    createContents();
    exportShell.open();
    exportShell.layout();
    Display display = getParent().getDisplay();
    // Blocks the caller while dispatching events, and sleeps when none are pending.
    while (!exportShell.isDisposed())
    {
      if (!display.readAndDispatch())
      {
        display.sleep();
      }
    }
  }

  private void createContents()
  {
    exportShell = new Shell(getParent(), getStyle());
    exportShell.setImage((Image) IconFactory.get(exportShell.getDisplay()).getInfo(Size.SIZE_16));
    exportShell.setSize(450, 147);
    exportShell.setText("Export CMS");
    // No layout manager, so the fixed setBounds values below are used as given.
    exportShell.setLayout(null);

    Display display = exportShell.getDisplay();
    Monitor primary = display.getPrimaryMonitor();
    Rectangle bounds = primary.getBounds();
    Rectangle rect = exportShell.getBounds();

    // Centres the shell on the primary monitor, then moves it up by SUB_HEIGHT: for a 1920 by 1080
    // monitor at 0,0 this gives x = 735 and y = 466 - 100 = 366.
    int x = bounds.x + (bounds.width - rect.width) / 2;
    int y = (bounds.y + (bounds.height - rect.height) / 2) - SUB_HEIGHT;
    exportShell.setLocation(x, y);

    Button btnClose = new Button(exportShell, SWT.NONE);
    btnClose.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      // Disposing the shell ends the event loop in open.
      if ((exportShell != null) && !exportShell.isDisposed())
      {
        exportShell.dispose();
      }
    }));
    btnClose.setBounds(364, 84, 70, 25);
    btnClose.setText("Close");

    Label lblTitle = new Label(exportShell, SWT.NONE);
    lblTitle.setBounds(21, 10, 147, 15);
    lblTitle.setText("Export CMS successfully");

    Text txtExportPath = new Text(exportShell, SWT.WRAP | SWT.MULTI);
    txtExportPath.setEditable(false);
    txtExportPath.setText("The export file is written on " + filePath);
    txtExportPath.setBounds(21, 31, 413, 47);

    Button btnOpen = new Button(exportShell, SWT.NONE);
    // Program.launch hands the path to the operating system, which opens it with the program
    // registered for its file type.
    btnOpen.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> Program.launch(filePath)));
    btnOpen.setBounds(259, 84, 103, 25);
    btnOpen.setText("Open export file");
  }
}
