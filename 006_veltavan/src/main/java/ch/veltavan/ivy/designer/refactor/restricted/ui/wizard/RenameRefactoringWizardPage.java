/*
 * Input page of the rename wizard. The namespace and name fields start with the original values,
 * and an update-references check box starts checked. The page itself is the SWT listener for text
 * edits and box toggles. Every event pushes all three inputs to IRenameSupport and merges both
 * returned statuses, so completeness and message reflect the worse one. The page starts
 * incomplete, so nothing proceeds until the user edits a field or toggles the box.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class RenameRefactoringWizardPage extends UserInputWizardPage implements Listener
{
  public static final String PAGE_ID = "refactor.wizard.page.rename.input";
  private Text fNamespaceText;
  private Text fNameText;
  private Button fUpdateReferencesButton;
  private final IRenameSupport fRenameSupport;

  public RenameRefactoringWizardPage(IRenameSupport renameSupport)
  {
    super(PAGE_ID);
    fRenameSupport = renameSupport;
    setTitle(fRenameSupport.getWizardPageTitle(PAGE_ID));
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite control = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 5;
    layout.marginWidth = 5;
    control.setLayout(layout);

    Label namespaceLabel = new Label(control, SWT.NONE);
    namespaceLabel.setText("Name&space:");
    fNamespaceText = new Text(control, SWT.BORDER);
    // The original text is set before the Modify listener is attached, so filling the field does
    // not call the support.
    fNamespaceText.setText(fRenameSupport.getOriginalNamespace());
    GridData labelGd = new GridData(GridData.FILL_HORIZONTAL);
    fNamespaceText.setLayoutData(labelGd);
    fNamespaceText.addListener(SWT.Modify, this);

    Label nameLabel = new Label(control, SWT.NONE);
    nameLabel.setText("&Name:");
    fNameText = new Text(control, SWT.BORDER);
    fNameText.setText(fRenameSupport.getOriginalName());
    fNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    fNameText.addListener(SWT.Modify, this);

    fUpdateReferencesButton = new Button(control, SWT.CHECK);
    fUpdateReferencesButton.setText(" Update references");
    GridData updateGd = new GridData();
    updateGd.horizontalSpan = 2;
    updateGd.verticalIndent = 10;
    fUpdateReferencesButton.setLayoutData(updateGd);
    fUpdateReferencesButton.addListener(SWT.Selection, this);
    // A programmatic setSelection raises no Selection event, so the support first learns the
    // checked state on the first input event.
    fUpdateReferencesButton.setSelection(true);

    fNameText.setFocus();
    // Selecting the whole name lets the first keystroke replace it.
    fNameText.selectAll();

    setMessage("Alter the current name and/or namespace", IMessageProvider.NONE);
    setPageComplete(false);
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
    status.merge(fRenameSupport.setNamespaceAndName(fNamespaceText.getText(), fNameText.getText()));
    status.merge(fRenameSupport.setUpdateReferences(fUpdateReferencesButton.getSelection()));

    setPageComplete(isPageComplete(status));

    int severity = status.getSeverity();
    String message = status.getMessageMatchingSeverity(severity);
    // RefactoringStatus values 1 to 3 line up with IMessageProvider INFORMATION, WARNING and
    // ERROR.
    if (severity >= RefactoringStatus.INFO)
    {
      setMessage(message, severity);
    }
    else
    {
      setMessage(fRenameSupport.getWizardPageOkMessage(PAGE_ID), IMessageProvider.NONE);
    }
  }

  private boolean isPageComplete(RefactoringStatus status)
  {
    return !status.hasError();
  }

  @Override
  public IWizardPage getNextPage()
  {
    // When the box is unchecked, the next page is the summary page added directly after this one.
    if (!fUpdateReferencesButton.getSelection())
    {
      return super.getNextPage();
    }
    else // skip the following page when references get updated
    {
      return super.getNextPage().getNextPage();
    }
  }

  @Override
  public boolean canFlipToNextPage()
  {
    // Only the completeness flag set by handleInputChanged is checked, without asking for a next
    // page. Any error status blocks Next, and an error-free status allows it.
    return isPageComplete();
  }
}
