/*
 * Builds a two-column form of labelled inputs for a project's deployment data: group ID, project
 * ID, version, provider and a multi-line description. Each init method adds one label and then one
 * text widget, so the order of calls in initialize decides which row each field lands on. The text
 * widgets are package-visible so the owning part can attach listeners and read or write their
 * contents, while the labels stay private. The toolkit is taken from the constructor, or created
 * lazily on the current display when none is given.
 */
package ch.veltavan.ivy.designer.library.ui.editor.deployment;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DeploymentDetailPane extends Composite {
  private FormToolkit formToolkit = null;
  private Label groupIdLabel;
  Text groupId;
  private Label artifactIdLabel = null;
  Text artifactId = null;
  private Label providerLabel = null;
  Text providerText = null;
  private Label descriptionLabel = null;
  Text descriptionText = null;
  private Label versionLabel = null;
  Text version = null;

  public DeploymentDetailPane(Composite parent, FormToolkit _formToolkit) {
    super(parent, SWT.NONE);
    formToolkit = _formToolkit;
    // The toolkit field must be assigned before this call, otherwise getFormToolkit would create a
    // separate toolkit of its own.
    initialize();
  }

  private void initialize() {
    this.getFormToolkit().adapt(this);
    GridLayout gridLayout = new GridLayout();
    // Column one holds the label and column two the input, and each init method adds exactly two
    // widgets, so every label stays beside its own field.
    gridLayout.numColumns = 2;
    this.setLayout(gridLayout);
    // The order of these calls is the row order on screen: group ID, project ID, version,
    // provider, description.
    initGroupId();
    initArtifactId();
    initVersion();
    initProvider();
    initDescription();
    // 367 by 445 pixels is only the starting size; a parent layout that sizes its children
    // replaces it.
    this.setSize(new Point(367, 445));
    // Border painting has to come after all text widgets exist, because the toolkit decorates the
    // children present at this point.
    this.getFormToolkit().paintBordersFor(this);
  }

  private void initGroupId() {
    groupIdLabel = getFormToolkit().createLabel(this, "Group ID");
    groupIdLabel.setToolTipText(
        "The ID (symbolic name) by which the project will be known on the server.");
    groupId = getFormToolkit().createText(this, null, SWT.SINGLE);
    GridData grid = new GridData();
    // Grabbing the spare width together with FILL stretches the field across the whole second
    // column.
    grid.grabExcessHorizontalSpace = true;
    grid.verticalAlignment = GridData.CENTER;
    grid.horizontalAlignment = GridData.FILL;
    groupId.setLayoutData(grid);
  }

  private void initArtifactId() {
    artifactIdLabel = getFormToolkit().createLabel(this, "Project ID");
    artifactIdLabel.setToolTipText(
        "The ID (symbolic name) by which the project will be known on the server.");
    artifactId = getFormToolkit().createText(this, null, SWT.SINGLE);
    GridData grid = new GridData();
    grid.grabExcessHorizontalSpace = true;
    grid.verticalAlignment = GridData.CENTER;
    grid.horizontalAlignment = GridData.FILL;
    artifactId.setLayoutData(grid);
  }

  private void initVersion() {
    versionLabel = getFormToolkit().createLabel(this, "Project Version");
    versionLabel.setToolTipText(
        "The version under which the project will be deployed on the server.");
    version = getFormToolkit().createText(this, null, SWT.SINGLE);
    // The hint is shown only while the field is empty; getText still returns an empty string, so
    // the hint never reaches the model.
    version.setMessage("1.0.0-SNAPSHOT");
    GridData grid = new GridData();
    grid.grabExcessHorizontalSpace = true;
    grid.verticalAlignment = GridData.CENTER;
    grid.horizontalAlignment = GridData.FILL;
    version.setLayoutData(grid);
  }

  private void initProvider() {
    providerLabel = getFormToolkit().createLabel(this, "Provider");
    providerLabel.setToolTipText(
        "Name of the company that is responsible for the implementation of this project.");
    providerText = getFormToolkit().createText(this, null, SWT.SINGLE);
    GridData grid = new GridData();
    grid.grabExcessHorizontalSpace = true;
    grid.verticalAlignment = GridData.CENTER;
    grid.horizontalAlignment = GridData.FILL;
    providerText.setLayoutData(grid);
  }

  private void initDescription() {
    descriptionLabel = getFormToolkit().createLabel(this, "Description");
    descriptionLabel.setToolTipText(
        "A description of the contents/responsibilities of this project.");
    GridData labelGrid = new GridData();
    labelGrid.horizontalAlignment = GridData.BEGINNING;
    // The description row takes all leftover height, and the label sits at the top of that tall
    // cell rather than being centred.
    labelGrid.grabExcessVerticalSpace = true;
    labelGrid.verticalAlignment = GridData.FILL;
    descriptionLabel.setLayoutData(labelGrid);
    // The description field is multi-line with scrollbars and grows in both directions, so it
    // fills the bottom-right of the pane.
    descriptionText =
        getFormToolkit()
            .createText(this, null, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
    GridData textGrid = new GridData();
    textGrid.grabExcessHorizontalSpace = true;
    textGrid.verticalAlignment = GridData.FILL;
    textGrid.grabExcessVerticalSpace = true;
    textGrid.horizontalAlignment = GridData.FILL;
    descriptionText.setLayoutData(textGrid);
  }
  /**
   * Display.getCurrent returns null off the UI thread, so the fallback toolkit only works when
   * this runs on the SWT thread.
   */
  private FormToolkit getFormToolkit() {
    if (formToolkit == null) {
      formToolkit = new FormToolkit(Display.getCurrent());
    }
    return formToolkit;
  }
}
