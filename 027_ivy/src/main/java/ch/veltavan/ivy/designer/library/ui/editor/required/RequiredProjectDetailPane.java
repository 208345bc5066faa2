/*
 * Two-column form that shows a required project's group ID, project ID and version. The two ID
 * fields are disabled, so only the version can be edited; the owning details page reads and writes
 * all three. main opens the pane alone in a RootTestShell with a null toolkit, so getFormToolkit
 * creates one on the current display.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

class RequiredProjectDetailPane extends Composite {

  private FormToolkit formToolkit;
  final Text groupId;
  final Text artifactId;
  final Text version;

  RequiredProjectDetailPane(Composite parent, FormToolkit _toolkit, int style) {
    super(parent, style);
    formToolkit = _toolkit;
    // This first call also stores a fallback toolkit in the field when the caller passed null.
    getFormToolkit().adapt(this);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    // The order of these calls decides the row order, because each one adds a label followed by
    // its field.
    groupId = initiGroupId();
    artifactId = initArtifactId();
    version = initVersion();
    this.setSize(new Point(300, 295));
    this.setLayout(gridLayout);
    // The field is used directly here, which works because the getFormToolkit call above has
    // already filled it.
    formToolkit.paintBordersFor(this);
  }
  
  private Text initiGroupId(){
      getFormToolkit().createLabel(this, "Group ID");
      Text group = getFormToolkit().createText(this, null, SWT.SINGLE);
      GridData grid = new GridData();
      grid.grabExcessHorizontalSpace = true;
      grid.verticalAlignment = GridData.CENTER;
      grid.horizontalAlignment = GridData.FILL;
      group.setLayoutData(grid);
      // Disabled fields show the ID but cannot be edited or focused.
      group.setEnabled(false);
      return group;
  }

  private Text initArtifactId() {
      getFormToolkit().createLabel(this, "Project ID");
      Text artifact = getFormToolkit().createText(this, null, SWT.SINGLE);
      GridData gridData1 = new GridData();
      gridData1.grabExcessHorizontalSpace = true;
      gridData1.verticalAlignment = GridData.CENTER;
      gridData1.horizontalAlignment = GridData.FILL;
      artifact.setLayoutData(gridData1);
      artifact.setEnabled(false);
      return artifact;
  }
  
  private Text initVersion(){
      getFormToolkit().createLabel(this, "Version");
      Text versionTxt = getFormToolkit().createText(this, null, SWT.NONE);
      GridData gridData1 = new GridData();
      gridData1.grabExcessHorizontalSpace = true;
      gridData1.verticalAlignment = GridData.CENTER;
      gridData1.horizontalAlignment = GridData.FILL;
      versionTxt.setLayoutData(gridData1);
      return versionTxt;
  }

  private FormToolkit getFormToolkit() {
    if (formToolkit == null) {
      formToolkit = new FormToolkit(Display.getCurrent());
    }
    return formToolkit;
  }
  
  /**
   * Opens the pane in a stand-alone shell with no toolkit, for viewing the layout outside the
   * editor.
   */
  public static void main(String[] args) {
    RootTestShell.run(shell -> new RequiredProjectDetailPane(shell, null, SWT.NONE));
  }
}
