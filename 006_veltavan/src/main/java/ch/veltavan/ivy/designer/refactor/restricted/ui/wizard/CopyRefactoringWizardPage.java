/*
 * An input page for a copy refactoring with three fields for the destination project, namespace
 * and name, each pre-filled from ICopySupport. The page listens to all three fields itself. Every
 * edit or selection passes the current values to setDestination and shows the returned status as
 * the page message. The user can continue unless that status contains an error.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Copy refactoring wizard page. Provides input fields directly pre-filled with
 * provided estimates.
 */
public class CopyRefactoringWizardPage extends UserInputWizardPage implements Listener
{
  public final static String PAGE_ID = "refactor.wizard.page.copy.input";
  private Text namespaceText;
  private Text nameText;
  private Combo projectComboBox;
  private final ICopySupport copySupport;

  public CopyRefactoringWizardPage(ICopySupport copySupport)
  {
    super(PAGE_ID);
    this.copySupport = copySupport;
    setTitle(copySupport.getWizardPageTitle(PAGE_ID));
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite control = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 5;
    layout.marginWidth = 5;
    control.setLayout(layout);

    Label projectLabel = new Label(control, SWT.NONE);
    projectLabel.setText("&Project:");

    projectComboBox = new Combo(control, SWT.READ_ONLY);
    // The combo lists every project in the workspace, and because it is read-only, only these
    // names can be chosen.
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      projectComboBox.add(project.getName());
    }
    projectComboBox.setText(copySupport.getDestinationProjectName());
    GridData projectGd = new GridData(GridData.FILL_HORIZONTAL);
    projectComboBox.setLayoutData(projectGd);
    // Each listener is added after its field is filled, so pre-filling does not trigger
    // validation; the first check happens on the first user change.
    projectComboBox.addListener(SWT.Selection, this);

    Label namespaceLabel = new Label(control, SWT.NONE);
    namespaceLabel.setText("Name&space:");

    namespaceText = new Text(control, SWT.BORDER);
    namespaceText.setText(copySupport.getDestinationNamespace());
    GridData labelGd = new GridData(GridData.FILL_HORIZONTAL);
    namespaceText.setLayoutData(labelGd);
    namespaceText.addListener(SWT.Modify, this);

    Label rdNameLabel = new Label(control, SWT.NONE);
    rdNameLabel.setText("&Name:");

    nameText = new Text(control, SWT.BORDER);
    nameText.setText(copySupport.getDestinationName());
    nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    nameText.addListener(SWT.Modify, this);

    nameText.setFocus();
    nameText.selectAll();
    setMessage("Alter the destination project, name and/or namespace", IMessageProvider.NONE);
    // The pre-filled values are treated as valid until the user changes something.
    setPageComplete(true);
    setControl(control);
    parent.addHelpListener(e -> DesignerHelp.refactoringWizards());
  }

  @Override
  public void handleEvent(Event event)
  {
    handleInputChanged();
  }

  private void handleInputChanged()
  {
    RefactoringStatus status = new RefactoringStatus();
    // All three values are sent on every change, not just the one that was edited.
    status.merge(copySupport.setDestination(projectComboBox.getText(), namespaceText.getText(), nameText.getText()));

    setPageComplete(isPageComplete(status));
    int severity = status.getSeverity();
    String message = status.getMessageMatchingSeverity(severity);
    // Relies on RefactoringStatus INFO, WARNING and ERROR having the values 1 to 3, the same as
    // IMessageProvider; FATAL is shown as ERROR. OK (0) shows the default message.
    if (severity >= RefactoringStatus.INFO)
    {
      setMessage(message, Math.min(severity, IMessageProvider.ERROR));
    }
    else
    {
      // With an OK status, the support's default message replaces any earlier warning or error.
      setMessage(copySupport.getWizardPageOkMessage(PAGE_ID), IMessageProvider.NONE);
    }
  }

  private boolean isPageComplete(RefactoringStatus status)
  {
    // hasError is true for ERROR and FATAL, so INFO and WARNING still let the user continue.
    return !status.hasError();
  }
}
