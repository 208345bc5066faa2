/*
 * Wizard page where the user picks an ivy project and a destination .iar file, leaving validation
 * and the export itself to the shared IvyArchiveExportProcessor. Every modify or selection event
 * from the two combos and the browse button passes both texts to the processor, and its merged
 * status decides whether the page is complete and what message it shows. The wizard calls finish,
 * which validates again through the processor and asks before overwriting. It then runs the
 * processor in the container with a forked, cancelable progress and, on success, stores the
 * destination in the dialog settings for the next use.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class IvyArchiveExportPage extends WizardPage implements IWizardPage, Listener
{
  
  /**
   * Dialog settings key for destinations used before; they fill the destination combo's drop-down.
   */
  private static final String DESTINATIONS = "Destinations";
  static final String PAGE_ID = "Export";
  
  private Combo fDestinationNameField;
  private Combo fSourceProjectField;
  private Button fDestinationBrowseButton;
  private final IvyArchiveExportProcessor fProcessor;

  public IvyArchiveExportPage(IvyArchiveExportProcessor processor)
  {
    super(PAGE_ID, processor.getWizardPageTitle(PAGE_ID), ImageDescriptor.createFromFile(
            AbstractIvyResourceWizardPage.class, "ivy_wizard_header.png"));
              
    setMessage(processor.getWizardPageOkMessage(PAGE_ID));
    fProcessor = processor;

    // Only handleInputChanged can make the page complete.
    setPageComplete(false);
  }

  @Override
  public void createControl(Composite parent)
  {
    Font font = parent.getFont();
    Composite group = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    group.setLayout(layout);
    group.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
    group.setFont(font);

    Label sourceLabel = new Label(group, SWT.NONE);
    sourceLabel.setText("Ivy Project to Export");
    sourceLabel.setFont(font);

    fSourceProjectField = new Combo(group, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = 250;
    data.horizontalSpan = 2;
    fSourceProjectField.setLayoutData(data);
    fSourceProjectField.setFont(font);
    try
    {
      // If loading the names fails, a bug dialog opens and the combo stays empty, but its
      // listeners are still attached below.
      for (String projectName : fProcessor.getIvyProjectNames())
      {
        fSourceProjectField.add(projectName);
      }
      fSourceProjectField.setText(fProcessor.getSelectedSourceProjectName());
    }
    catch (PersistencyException ex)
    {
      SwtCommonDialogs.openBugDialog(parent, ex);
    }
    // Listeners are added after the preselection is set, so the page stays incomplete until the
    // first edit or selection.
    fSourceProjectField.addListener(SWT.Modify, this);
    fSourceProjectField.addListener(SWT.Selection, this);

    Label destinationLabel = new Label(group, SWT.NONE);
    destinationLabel.setText("Ivy Archive file");
    destinationLabel.setFont(font);

    fDestinationNameField = new Combo(group, SWT.SINGLE | SWT.BORDER);

    // getArray returns null when the key was never stored, as on first use.
    String[] destinations = getDialogSettings().getArray(DESTINATIONS);
    if (destinations != null)
    {
      for (String destination : destinations)
      {
        fDestinationNameField.add(destination);
      }
    }
    fDestinationNameField.addListener(SWT.Modify, this);
    fDestinationNameField.addListener(SWT.Selection, this);

    data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = 250;
    fDestinationNameField.setLayoutData(data);
    fDestinationNameField.setFont(font);

    fDestinationBrowseButton = new Button(group, SWT.PUSH);
    fDestinationBrowseButton.setText("Browse ...");
    fDestinationBrowseButton.addListener(SWT.Selection, this);
    fDestinationBrowseButton.setFont(font);
    setButtonLayoutData(fDestinationBrowseButton);

    setControl(group);

    parent.addHelpListener(e -> DesignerHelp.exportProject());
  }

  boolean finish()
  {
    // Returning false keeps the wizard open, whether validation fails, the user declines
    // overwriting, the run is cancelled or the export fails.
    if (fProcessor.wizardFinishInvoked())
    {
      if (executeBuildAndExport())
      {
        saveDialogSettings();
        return true;
      }
    }
    return false;
  }

  private void saveDialogSettings()
  {
    // The LinkedHashSet keeps the existing order and drops duplicates. With items [a.iar, b.iar],
    // text b.iar leaves the list unchanged, while c.iar gives [a.iar, b.iar, c.iar].
    Set<String> destinations = new LinkedHashSet<>(Arrays.asList(fDestinationNameField.getItems()));
    destinations.add(fDestinationNameField.getText());
    
    getDialogSettings().put(DESTINATIONS, destinations.toArray(new String[destinations.size()]));
  }

  private boolean executeBuildAndExport()
  {
    try
    {
      // Validation only warns about an existing file, so overwriting is confirmed here.
      if ((fProcessor.existsDestinationFile())
              && (!SwtCommonDialogs
                      .openConfirmDialog(getShell(), "Ivy Archive file already exists", "The Ivy Archive file '" + fDestinationNameField.getText() + "' already exists.\nDo you want to overwrite it?")))
      {
        return false;
      }
      // Runs the processor's run method forked and cancelable; an InterruptedException counts as
      // cancel.
      getContainer().run(true, true, fProcessor);
    }
    catch (InterruptedException e)
    {
      return false;
    }
    catch (InvocationTargetException e)
    {
      SwtCommonDialogs.openBugDialog(getControl(), e.getTargetException());
      return false;
    }

    // The outcome is read from the processor after the run returns, because run stores failures in
    // its status.
    IStatus status = fProcessor.getStatus();

    if (!status.isOK())
    {
      SwtCommonDialogs.openErrorDialog(getContainer().getShell(),
              "Problems during export of ivy Archive", status.getMessage(), status.getException());
      return false;
    }
    return true;
  }

  @Override
  public void handleEvent(Event event)
  {
    Widget source = event.widget;

    // The browse dialog is handled first, so the revalidation below sees the newly chosen path.
    if (source == fDestinationBrowseButton)
    {
      handleDestinationBrowseButtonPressed();
    }
    handleInputChanged();
  }

  private void handleDestinationBrowseButtonPressed()
  {
    FileDialog dialog = new FileDialog(getContainer().getShell(), SWT.SHEET | SWT.SAVE);
    dialog.setFilterExtensions(new String[] {"*.iar", "*.*"});
    dialog.setText("Select ivy Archive file");
    
    String currentSourceString = fDestinationNameField.getText();
    // The current text is split at the last platform separator: "/tmp/out/p.iar" gives folder
    // "/tmp/out" and name "p.iar". With no separator, the name is suggested from the project, e.g.
    // "demo-1.2.iar".
    int lastSeparatorIndex = currentSourceString.lastIndexOf(File.separator);
    if (lastSeparatorIndex != -1)
    {
      dialog.setFilterPath(currentSourceString.substring(0, lastSeparatorIndex));
      dialog.setFileName(currentSourceString.substring(lastSeparatorIndex + 1));
    }
    else
    {
      dialog.setFileName(fProcessor.getSelectedSourceProjectNameWithVersion() + ".iar");
    }
    
    String selectedFileName = dialog.open();
    // A null result means the dialog was cancelled, and the text is left unchanged.
    if (selectedFileName != null)
    {
      fDestinationNameField.setText(selectedFileName);
    }
  }

  protected void handleInputChanged()
  {
    WizardStatus status = WizardStatus.createOkStatus();

    // Both setters run on every event and store their values in the processor. The page completes
    // only when the merged severity is below 3, the same threshold wizardFinishInvoked uses.
    status.merge(fProcessor.setDestination(fDestinationNameField.getText()));
    status.merge(fProcessor.setSource(fSourceProjectField.getText()));
    setPageComplete(status.isLowerThan(3));

    if (status.isOk())
    {
      setMessage(fProcessor.getWizardPageOkMessage(PAGE_ID), IMessageProvider.NONE);
    }
    else
    {
      // A fatal status, from a persistence or marker-reading failure, opens a bug dialog instead
      // of setting a message.
      if (status.isFatal())
      {
        SwtCommonDialogs.openBugDialog(getControl(), status.getFatalError());
      }
      else
      {
        setMessage(status.getMessage(), status.getSeverity());
      }
    }
  }
}
