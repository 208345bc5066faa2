/*
 * Builds the input form for a new project as a two-column grid. Each row puts a label in the first
 * column and a single-line bordered text field in the second that stretches horizontally. The rows
 * are project name, group id, project id and default namespace, followed by a location row. The
 * text fields are package-private, so classes in this package can reach them directly. The
 * location row adds only an empty composite with a fill layout, exposed as locationChooser and
 * left without children here.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

class NewIvyProjectPanel extends Composite
{
  Text name;
  Text groupId;
  Text id;
  Text defaultNamespace;
  Composite locationChooser;

  public NewIvyProjectPanel(Composite parent)
  {
    super(parent, SWT.NONE);
    // Called from the constructor, so all fields are set once construction returns.
    initialize();
  }

  @SuppressWarnings("nls")
  void initialize()
  {
    GridLayout layout = new GridLayout();
    setLayout(layout);
    // Setting the column count after setLayout still applies, because no layout pass has run yet.
    // Each init method adds exactly two children, which keeps labels and fields paired on one row.
    layout.numColumns = 2;

    // The call order fixes the row order, because the grid places children left to right and top
    // to bottom.
    initName();

    initGroupId();

    initId();

    initNamespace();

    initLocation();
  }

  @SuppressWarnings("nls")
  private void initName()
  {
    Label nameLabel = new Label(this, SWT.NONE);
    // The ampersand marks the mnemonic character of the label.
    nameLabel.setText("&Project Name:");
    nameLabel.setToolTipText("The project will be created with this name in the workspace.");
    name = new Text(this, SWT.SINGLE | SWT.BORDER);
    // Hint text that is shown only while the field is empty.
    name.setMessage("e.g. MyWorkflow");
    GridData projectNameGd = new GridData(GridData.FILL_HORIZONTAL);
    name.setLayoutData(projectNameGd);
  }

  @SuppressWarnings("nls")
  private void initGroupId()
  {
    Label groupIdLabel = new Label(this, SWT.NONE);
    groupIdLabel.setText("&Group ID:");
    groupIdLabel.setToolTipText(
            "Choose an unique id that identifies the project group. The groupId is a prefix of the id.");
    groupId = new Text(this, SWT.SINGLE | SWT.BORDER);
    groupId.setMessage("e.g. com.mycompany");
    GridData grid = new GridData(GridData.FILL_HORIZONTAL);
    groupId.setLayoutData(grid);
  }

  @SuppressWarnings("nls")
  private void initId()
  {
    Label idLabel = new Label(this, SWT.NONE);
    idLabel.setText("Project &ID:");
    idLabel.setToolTipText("Choose an unique id that will be used to identify the project when it is deployed on the server.");
    id = new Text(this, SWT.SINGLE | SWT.BORDER);
    id.setMessage("e.g. myworkflow");
    GridData projectIdGd = new GridData(GridData.FILL_HORIZONTAL);
    id.setLayoutData(projectIdGd);
  }

  @SuppressWarnings("nls")
  private void initNamespace()
  {
    Label namespaceLabel = new Label(this, SWT.NONE);
    namespaceLabel.setText("Default &Namespace:");
    namespaceLabel.setToolTipText("The default namespace is by default identical to the project's id. You may choose another one, if you wish.");
    defaultNamespace = new Text(this, SWT.SINGLE | SWT.BORDER);
    defaultNamespace.setMessage("e.g. com.mycompany.myworkflow");
    GridData namespaceGd = new GridData(GridData.FILL_HORIZONTAL);
    defaultNamespace.setLayoutData(namespaceGd);
  }

  private void initLocation()
  {
    Label loc = new Label(this, SWT.NONE);
    // The label text comes from the Eclipse IDE workbench messages.
    loc.setText(IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationLabel);
    GridData locGrid = new GridData();
    // Top alignment keeps the label on the first line when the chooser grows taller than one row.
    locGrid.verticalAlignment = SWT.TOP;
    loc.setLayoutData(locGrid);
    locationChooser = new Composite(this, SWT.NONE);
    FillLayout fillLayout = new FillLayout();
    // The chooser takes the full width of the second column, and the FillLayout lets any child it
    // gets fill that area.
    GridData grid = new GridData(GridData.FILL_HORIZONTAL);
    locationChooser.setLayoutData(grid);
    locationChooser.setLayout(fillLayout);
  }

}
