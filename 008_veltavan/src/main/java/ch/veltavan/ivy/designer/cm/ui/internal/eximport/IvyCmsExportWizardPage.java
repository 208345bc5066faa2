/*
 * Builds the export page and keeps the processor in step with it. The page has a read-only combo
 * of changeable projects, an Excel file field and a browse button. Every modify or selection event
 * reaches handleEvent, which passes both field values to the processor and turns the merged status
 * into the page message and the completion flag. finish() asks the processor, confirms any
 * overwrite, runs the processor in the wizard container and then reports its status.
 */
package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.io.File;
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
 * The page of the CMS export wizard: the project whose CMS is exported and the Excel file it is
 * written to.
 */
public class IvyCmsExportWizardPage extends WizardPage implements Listener
{
  static final String PAGE_ID = "Export";

  private final IvyCmsExportProcessor processor;
  private Combo sourceProjectField;
  private Text destinationField;
  private Button browseButton;

  public IvyCmsExportWizardPage(IvyCmsExportProcessor processor)
  {
    super(PAGE_ID, processor.getWizardPageTitle(PAGE_ID), ImageDescriptor.createFromFile(
            AbstractIvyResourceWizardPage.class, "ivy_wizard_header.png"));
    setMessage(processor.getWizardPageOkMessage(PAGE_ID));
    this.processor = processor;
    // The page stays incomplete until handleInputChanged first validates the fields.
    setPageComplete(false);
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite group = new Composite(parent, SWT.NONE);
    group.setLayout(new GridLayout(3, false));
    group.setLayoutData(new GridData(GridData.FILL_BOTH));
    group.setFont(parent.getFont());

    new Label(group, SWT.NONE).setText("Project");
    sourceProjectField = new Combo(group, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = 250;
    data.horizontalSpan = 2;
    sourceProjectField.setLayoutData(data);
    // Only projects that are not immutable are offered, so the read-only combo cannot name one
    // that cannot be exported.
    for (String projectName : IvyCmsEximportUtil.getNonImmutableIvyProjectNames())
    {
      sourceProjectField.add(projectName);
    }
    sourceProjectField.setText(processor.getSelectedSourceProjectName());
    // The listeners are added after the preset text is set, so the preset does not trigger
    // validation; the page stays incomplete until the first edit or selection.
    sourceProjectField.addListener(SWT.Modify, this);
    sourceProjectField.addListener(SWT.Selection, this);

    new Label(group, SWT.NONE).setText("Excel file");
    destinationField = new Text(group, SWT.SINGLE | SWT.BORDER);
    destinationField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    destinationField.addListener(SWT.Modify, this);

    browseButton = new Button(group, SWT.PUSH);
    browseButton.setText("Browse ...");
    browseButton.addListener(SWT.Selection, this);
    setButtonLayoutData(browseButton);

    setControl(group);
  }

  @Override
  public void handleEvent(Event event)
  {
    if (event.widget == browseButton)
    {
      browse();
    }
    // Validation runs for every event; after a browse, the new text has already fired a Modify
    // event, so it runs once more here.
    handleInputChanged();
  }

  private void browse()
  {
    FileDialog dialog = new FileDialog(getShell(), SWT.SHEET | SWT.SAVE);
    dialog.setFilterExtensions(new String[] {"*.xlsx", "*.*"});
    dialog.setText("Select Excel file");
    String current = destinationField.getText();
    // For "C:\out\cms.xlsx" on Windows, the dialog opens in "C:\out" with the name "cms.xlsx".
    // Text without a separator is dropped, and for project "demo" the default name is "demo.xlsx".
    int lastSeparator = current.lastIndexOf(File.separator);
    if (lastSeparator != -1)
    {
      dialog.setFilterPath(current.substring(0, lastSeparator));
      dialog.setFileName(current.substring(lastSeparator + 1));
    }
    else
    {
      dialog.setFileName(processor.getSelectedSourceProjectName() + ".xlsx");
    }
    String selected = dialog.open();
    if (selected != null)
    {
      destinationField.setText(selected);
    }
  }

  private void handleInputChanged()
  {
    WizardStatus status = WizardStatus.createOkStatus();
    // Both setters always run, so the processor holds both values even when the first one fails.
    // The statuses merge into one.
    status.merge(processor.setDestination(destinationField.getText()));
    status.merge(processor.setSource(sourceProjectField.getText()));
    // Warnings and infos still let the page complete; only an error or worse blocks it.
    setPageComplete(status.isLowerThan(WizardStatus.ERROR));
    if (status.isOk())
    {
      setMessage(processor.getWizardPageOkMessage(PAGE_ID), IMessageProvider.NONE);
    }
    else
    {
      setMessage(status.getMessage(), status.getSeverity());
    }
  }

  /**
   * Runs the export. An existing file is overwritten only when the user confirms it; on success
   * the written file is shown.
   */
  boolean finish()
  {
    // The processor can veto finishing, for example while its input is not valid; the wizard then
    // stays open.
    if (!processor.wizardFinishInvoked())
    {
      return false;
    }
    // The confirmation is asked only when the destination file exists; declining keeps the wizard
    // open.
    if (processor.existsDestinationFile()
            && !SwtCommonDialogs.openConfirmDialog(getShell(), "File already exists",
                    "The file '" + destinationField.getText() + "' already exists.\nDo you want to overwrite it?"))
    {
      return false;
    }
    try
    {
      // The processor runs forked and cancelable; a cancel arrives as InterruptedException and
      // keeps the wizard open.
      getContainer().run(true, true, processor);
    }
    catch (InterruptedException ex)
    {
      return false;
    }
    catch (InvocationTargetException ex)
    {
      // The processor's exception is unwrapped so the dialog shows the real cause.
      SwtCommonDialogs.openBugDialog(getControl(), ex.getTargetException());
      return false;
    }
    // Problems that the processor records in its status are reported here, separately from thrown
    // exceptions.
    IStatus status = processor.getStatus();
    if (!status.isOK())
    {
      SwtCommonDialogs.openErrorDialog(getShell(), "Problems during export of the CMS", status.getMessage(),
              status.getException());
      return false;
    }
    new IvyCmsExportSucessfulDialog(getShell(), destinationField.getText()).open();
    return true;
  }
}
