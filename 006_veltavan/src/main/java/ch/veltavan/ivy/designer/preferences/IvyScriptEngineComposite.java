/*
 * Builds the reusable SWT composite for editing IvyScript auto-imports: a titled group holding a
 * labelled multi-line text area and a status label beneath it. The text area is shown in a
 * fixed-width Courier font created by the constructor. The composite only builds and exposes
 * widgets through its getters; reading, validating and saving the text happens in the property
 * page that hosts it.
 */
package ch.veltavan.ivy.designer.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class IvyScriptEngineComposite extends Composite
{

  private Group importGroup = null;

  private Label importlabel = null;

  private Text importTextArea = null;

  private CLabel statusLabel = null;

  /**
   * Monospaced font for the import text area; created in the constructor because SWT fonts need a
   * display.
   */
  private Font courierFont = null;

  public IvyScriptEngineComposite(Composite parent, int style)
  {
    super(parent, style);
    // initialize must run first because it creates importTextArea, which the font is then applied
    // to.
    initialize();
    courierFont = new Font(getDisplay(), "Courier New", 10, SWT.NORMAL);
    importTextArea.setFont(courierFont);
    addDisposeListener(e -> courierFont.dispose());
  }

  @Override
  public void dispose()
  {
    courierFont.dispose();
    super.dispose();
  }

  private void initialize()
  {
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.CENTER;
    gridData.verticalAlignment = GridData.BEGINNING;
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;

    // One column, so the import group is the only cell and fills the composite's width.
    this.setLayout(gridLayout);
    createImportGroup();
    // Initial size of 438 by 248 pixels.
    this.setSize(new Point(438, 248));
  }

  /**
   * The property page reads and writes the import list through this text area.
   */
  public Text getImportTextArea()
  {
    return this.importTextArea;
  }

  /**
   * The property page sets the validation icon, text and tooltip on this label.
   */
  public CLabel getStatusLabel()
  {
    return this.statusLabel;
  }

  /**
   * This method initializes importGroup
   */
  private void createImportGroup()
  {
    GridData statusLayoutData = new GridData();
    statusLayoutData.grabExcessHorizontalSpace = true;
    statusLayoutData.verticalAlignment = GridData.CENTER;
    statusLayoutData.horizontalAlignment = GridData.FILL;

    GridData labelLayoutData = new GridData();
    labelLayoutData.horizontalAlignment = GridData.CENTER;
    labelLayoutData.verticalAlignment = GridData.BEGINNING;

    GridData textLayoutData = new GridData();
    textLayoutData.grabExcessVerticalSpace = false;
    textLayoutData.horizontalAlignment = GridData.FILL;
    textLayoutData.verticalAlignment = GridData.FILL;
    // Size hints give the text area a starting size of 300 by 150 pixels, while FILL and
    // horizontal grab let it widen with the group.
    textLayoutData.heightHint = 150;
    textLayoutData.widthHint = 300;
    textLayoutData.grabExcessHorizontalSpace = true;

    GridData groupLayoutData = new GridData();
    groupLayoutData.horizontalAlignment = GridData.FILL;
    groupLayoutData.grabExcessVerticalSpace = false;
    groupLayoutData.grabExcessHorizontalSpace = true;
    groupLayoutData.verticalAlignment = GridData.FILL;

    GridLayout gridLayout = new GridLayout();
    // Two columns: the "Class names:" label on the left and the text area on the right.
    gridLayout.numColumns = 2;
    importGroup = new Group(this, SWT.NONE);
    importGroup.setText("Automatically imported classes");
    importGroup.setLayoutData(groupLayoutData);
    importGroup.setLayout(gridLayout);
    importlabel = new Label(importGroup, SWT.NONE);
    importlabel.setText("Class names:");
    importlabel.setLayoutData(labelLayoutData);
    // Each class name goes on its own line, so the area is multi-line and scrolls in both
    // directions.
    importTextArea = new Text(importGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    importTextArea
            .setToolTipText("Specify a list of fully qualified class names (one per line) that will be\nautomatically imported into the IvyScript execution context.");
    importTextArea.setLayoutData(textLayoutData);
    // This empty label fills the left column of the second row, placing the status label directly
    // under the text area.
    new Label(importGroup, SWT.NONE);
    statusLabel = new CLabel(importGroup, SWT.NONE);
    statusLabel.setText("No errors.");
    statusLabel.setLayoutData(statusLayoutData);
  }

}
