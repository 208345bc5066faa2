/*
 * Builds the one page of the CMS import wizard and keeps it in step with an IvyCmsImportProcessor.
 * Each edit of the file field or the project combo, and each click on the browse button, goes
 * through handleEvent, which passes both texts to the processor's setSource and setTarget and
 * turns the merged result into the page's completion flag and message. finish validates once more,
 * runs the processor in the wizard container and then reads its status, because the processor's
 * run reports import failures through that status instead of throwing.
 */
package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the CMS import wizard: the Excel file to read and the project whose CMS receives
 * its contents.
 */
public class IvyCmsImportWizardPage extends WizardPage implements Listener
{
  static final String PAGE_ID = "Import";

  private final IvyCmsImportProcessor processor;
  private Text sourceField;
  private Button browseButton;
  private Combo targetProjectField;

  public IvyCmsImportWizardPage(IvyCmsImportProcessor processor)
  {
    super(PAGE_ID, processor.getWizardPageTitle(PAGE_ID), ImageDescriptor.createFromFile(
            AbstractIvyResourceWizardPage.class, "ivy_wizard_header.png"));
    setMessage(processor.getWizardPageOkMessage(PAGE_ID));
    this.processor = processor;
    // The page starts incomplete, even when a project is preset, and stays so until the first
    // input event has validated both fields.
    setPageComplete(false);
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite group = new Composite(parent, SWT.NONE);
    // Three columns: label, field and button; the project combo spans the last two.
    group.setLayout(new GridLayout(3, false));
    group.setLayoutData(new GridData(GridData.FILL_BOTH));
    group.setFont(parent.getFont());

    new Label(group, SWT.NONE).setText("Excel file");
    sourceField = new Text(group, SWT.SINGLE | SWT.BORDER);
    sourceField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Modify fires on every keystroke, so the path is resolved and checked again, including
    // whether the file exists, after each change.
    sourceField.addListener(SWT.Modify, this);

    browseButton = new Button(group, SWT.PUSH);
    browseButton.setText("Browse ...");
    browseButton.addListener(SWT.Selection, this);
    setButtonLayoutData(browseButton);

    new Label(group, SWT.NONE).setText("Project");
    targetProjectField = new Combo(group, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = 250;
    data.horizontalSpan = 2;
    targetProjectField.setLayoutData(data);
    // Only projects that are not immutable are offered, the same rule validateTarget enforces.
    for (String projectName : IvyCmsEximportUtil.getNonImmutableIvyProjectNames())
    {
      targetProjectField.add(projectName);
    }
    // Set before the listeners are added, so the preset fires no event and is not validated yet;
    // with no preset project the name is empty.
    targetProjectField.setText(processor.getSelectedTargetProjectName());
    targetProjectField.addListener(SWT.Modify, this);
    targetProjectField.addListener(SWT.Selection, this);

    setControl(group);
  }

  @Override
  public void handleEvent(Event event)
  {
    // After the dialog, handleInputChanged runs whether or not a file was chosen; a chosen file
    // already triggered a Modify event through setText.
    if (event.widget == browseButton)
    {
      browse();
    }
    handleInputChanged();
  }

  private void browse()
  {
    FileDialog dialog = new FileDialog(getShell(), SWT.SHEET | SWT.OPEN);
    // The "*.*" filter lets any file be picked; the processor's .xlsx check then turns it into an
    // error message.
    dialog.setFilterExtensions(new String[] {"*.xlsx", "*.*"});
    dialog.setText("Select Excel file");
    String selected = dialog.open();
    if (selected != null)
    {
      sourceField.setText(selected);
    }
  }

  private void handleInputChanged()
  {
    WizardStatus status = WizardStatus.createOkStatus();
    // Both setters run every time, so both fields reach the processor even when the source is
    // invalid.
    status.merge(processor.setSource(sourceField.getText()));
    status.merge(processor.setTarget(targetProjectField.getText()));
    // Only a severity of ERROR or higher blocks completion; a warning still lets the user finish.
    setPageComplete(status.isLowerThan(WizardStatus.ERROR));
    if (status.isOk())
    {
      setMessage(processor.getWizardPageOkMessage(PAGE_ID), IMessageProvider.NONE);
    }
    else
    {
      // The merged status supplies both the text and the severity of the page message.
      setMessage(status.getMessage(), status.getSeverity());
    }
  }

  /**
   * Runs the import; a failure is shown and keeps the wizard open.
   */
  boolean finish()
  {
    // The fields are checked again at this point, e.g. the file may have been removed since the
    // last edit; false keeps the wizard open.
    if (!processor.wizardFinishInvoked())
    {
      return false;
    }
    try
    {
      // true, true runs the import in a forked thread with a cancel button in the progress
      // monitor.
      getContainer().run(true, true, processor);
    }
    catch (InterruptedException ex)
    {
      return false;
    }
    catch (InvocationTargetException ex)
    {
      // Only an exception that escapes run ends up here and is shown as a bug dialog.
      SwtCommonDialogs.openBugDialog(getControl(), ex.getTargetException());
      return false;
    }
    // Import failures arrive through the processor's status, not as exceptions, so it has to be
    // read after run returns.
    IStatus status = processor.getStatus();
    if (!status.isOK())
    {
      SwtCommonDialogs.openErrorDialog(getShell(), "Problems during import of the CMS", status.getMessage(),
              status.getException());
      return false;
    }
    return true;
  }
}
