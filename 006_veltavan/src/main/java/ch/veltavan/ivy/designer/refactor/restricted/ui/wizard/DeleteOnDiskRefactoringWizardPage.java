/*
 * Wizard page with a single check box for deleting project contents on disk. Each toggle passes
 * the checked state to the shared IDeleteSupport and turns the RefactoringStatus it returns into
 * the page message. The page is complete from the start and stays that way. The user can therefore
 * finish without touching the box, and in that case this page never calls setDeleteOnDisk.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DeleteOnDiskRefactoringWizardPage extends UserInputWizardPage
{
  public static final String PAGE_ID = "refactor.wizard.page.delete.on.disk";
  private final IDeleteSupport deleteSupport;
  private Button checkBox;

  public DeleteOnDiskRefactoringWizardPage(IDeleteSupport deleteSupport)
  {
    super(PAGE_ID);
    setTitle(deleteSupport.getWizardPageTitle(PAGE_ID));
    this.deleteSupport = deleteSupport;
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite control = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout(1, false);
    control.setLayout(layout);

    checkBox = new Button(control, SWT.CHECK);
    checkBox.setText("Delete project contents on disk (cannot be undone)");
    checkBox.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        handleInputChanged();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        handleInputChanged();
      }
    });

    setControl(control);
    setMessage(deleteSupport.getWizardPageOkMessage(PAGE_ID));
    // The page is never marked incomplete afterwards, even when a toggle returns an error status,
    // so the status only changes the message.
    setPageComplete(true);

    parent.addHelpListener(e -> DesignerHelp.refactoringWizards());
  }

  private void handleInputChanged()
  {
    RefactoringStatus status = new RefactoringStatus();
    status.merge(deleteSupport.setDeleteOnDisk(checkBox.getSelection()));

    int severity = status.getSeverity();
    String message = status.getMessageMatchingSeverity(severity);
    // RefactoringStatus severities OK, INFO, WARNING, ERROR and FATAL are 0 to 4, while
    // IMessageProvider stops at ERROR (3), so Math.min maps FATAL 4 to 3. OK (0) falls to the else
    // branch, which restores the support's OK message.
    if (severity >= RefactoringStatus.INFO)
    {
      setMessage(message, Math.min(severity, IMessageProvider.ERROR));
    }
    else
    {
      setMessage(deleteSupport.getWizardPageOkMessage(PAGE_ID), IMessageProvider.NONE);
    }
  }

}
