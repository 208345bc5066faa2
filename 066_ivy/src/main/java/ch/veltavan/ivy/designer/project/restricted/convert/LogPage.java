/*
 * Wizard page that runs the chosen converters and shows their output in a log panel, with buttons
 * to start the conversion, copy the log text and open the log files in editors. Pressing Convert
 * runs run() through the wizard container. run() walks the selected projects in the model's
 * required order and, for each project, every converter the model lists, starting a log section
 * before each one. Failures are written to the log, and the model is marked converted either way.
 * Afterwards the page becomes complete only if the model reports more factories, and each showing
 * resets the buttons, title, description and log.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.layout.GridDataBuilder;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

class LogPage extends WizardPage
{
  /**
   * Clipboard formats for copyLog: a single plain-text transfer, matching the one-element content
   * array passed to setContents.
   */
  private static final Transfer[] DATA_TYPES = { TextTransfer.getInstance() };

  private final IvyProjectConvertWizard.Model model;
  private final ConverterLog log;
  /**
   * Created in createControl and disposed together with the page's control, so copyLog can only
   * work between those two points.
   */
  private Clipboard clipboard;
  private Button convert;
  private Button copy;
  private Button open;

  LogPage(IvyProjectConvertWizard.Model model)
  {
    super("log");
    this.model = model;
    this.log = new ConverterLog();
  }

  @Override
  public void createControl(Composite parent)
  {
    initializeDialogUnits(parent);
    // The page starts incomplete; only updateWizardButtons sets completion, after a conversion.
    setPageComplete(false);
    Composite control = new Composite(parent, SWT.NONE);
    control.setLayout(new GridLayout());
    log.createUi(control);
    createButtons(control);

    clipboard = new Clipboard(parent.getDisplay());
    // The clipboard holds a native resource, so it is released when the page's composite is
    // disposed.
    control.addDisposeListener(event -> clipboard.dispose());

    setControl(control);
  }

  private void createButtons(Composite parent)
  {
    Composite buttonPanel = new Composite(parent, SWT.NONE);
    buttonPanel.setLayoutData(new GridDataBuilder().horizontalAlignEnd().toGridData());
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = false;
    layout.marginWidth = 0;
    buttonPanel.setLayout(layout);

    convert = new Button(buttonPanel, SWT.PUSH);
    convert.setText("Convert");
    setButtonLayoutData(convert);
    convert.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::convert));

    copy = new Button(buttonPanel, SWT.PUSH);
    copy.setText("Copy Log");
    setButtonLayoutData(copy);
    // Copy and Open start disabled; updateConvertButtons enables them once the model reports the
    // conversion as done.
    copy.setEnabled(false);
    copy.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::copyLog));

    open = new Button(buttonPanel, SWT.PUSH);
    open.setText("Open Logs");
    setButtonLayoutData(open);
    open.setEnabled(false);
    open.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::openLogs));
  }

  private void convert(SelectionEvent event)
  {
    try
    {
      // fork=true runs this::run away from the UI thread, and cancelable=true allows cancelling
      // it; run() logs exceptions from the converters itself, so this catch mainly sees errors
      // from the container call.
      getWizard().getContainer().run(true, true, this::run);
    }
    catch (Exception ex)
    {
      SwtCommonDialogs.openErrorDialog(getControl(), ex);
    }
    finally
    {
      // In finally so that completion state and message are recomputed even when the run failed.
      updateWizardButtons();
    }
  }

  private void copyLog(SelectionEvent event)
  {
    // Copies a snapshot of the log text as it is when the button is pressed.
    clipboard.setContents(new Object[] { log.getText() }, DATA_TYPES);
  }

  private void openLogs(SelectionEvent event)
  {
    try
    {
      // Opens each log file in the active workbench page; the first PartInitException stops the
      // loop, so later files stay unopened and an error dialog is shown.
      for (IFile logFile : log.getLogFiles())
      {
        IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
            logFile);
      }
    }
    catch (PartInitException ex)
    {
      SwtCommonDialogs.openErrorDialog(getControl(), ex);
    }
  }

  private void run(IProgressMonitor pm)
  {
    try
    {
      // The first exception from any converter ends the whole loop, so the remaining converters
      // and projects are skipped and only the error reaches the log.
      for (IIvyProject project : model.selectedProjectsInRequiredConvertOrder())
      {
        convert(project);
      }
    }
    catch (Exception ex)
    {
      log.error("Error during project conversion", ex);
    }
    finally
    {
      // Marks the model converted even after a failure, so updateConvertButtons then disables
      // Convert and enables Copy and Open.
      model.converted();
    }
  }

  private void convert(IIvyProject project) throws Exception
  {
    List<IvyProjectConverter> converters = model.convertersFor(project);

    for (IvyProjectConverter converter : converters)
    {
      convert(converter);
    }
  }

  private void convert(IvyProjectConverter converter) throws Exception
  {
    // Starting the log section before convertProject groups that converter's output under its own
    // entry.
    log.start(converter);
    converter.convertProject(log);
  }

  private void updateWizardButtons()
  {
    // With more factories left, the page becomes complete and shows a warning pointing to Next;
    // otherwise it stays incomplete and the message is cleared.
    boolean moreFactories = model.hasMoreFactories();
    setPageComplete(moreFactories);
    if (moreFactories)
    {
      setMessage("There are more converters available. Press the Next button.",
                 WizardPage.WARNING);
    }
    else
    {
      setMessage(null);
    }

    // Queues the container's button refresh through SwtRunnable.execAsync so Next and Finish
    // reflect the completion state just set.
    SwtRunnable.execAsync(getWizard().getContainer()::updateButtons);
  }

  /**
   * Driven only by model.isConverted(): before conversion just Convert is enabled, after it just
   * Copy and Open.
   */
  void updateConvertButtons()
  {
    convert.setEnabled(!model.isConverted());
    open.setEnabled(model.isConverted());
    copy.setEnabled(model.isConverted());
  }

  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    updateConvertButtons();
    // Every showing or hiding resets completion and message, so the page is complete only after a
    // conversion on this visit.
    setPageComplete(false);
    setMessage(null);

    String projects = model.selectedProjects().stream()
            .map(IIvyProject::getName)
            .collect(Collectors.joining(", "));

    // The choice pattern picks "project" for a count of 1 and "projects" above it; two projects A
    // and B give "Convert projects A, B".
    String title = MessageFormat.format("Convert {0,choice,1#project|1<projects} {1}",
        model.selectedProjects().size(), projects);
    setTitle(title);

    String converters = model.selectedFactories().stream()
            .map(IvyProjectConvertFactory::name)
            .collect(Collectors.joining(", "));

    setDescription(converters);

    // Clears the log on every visibility change, hiding included, so old output never appears on a
    // new visit.
    log.clear();
  }

  @Override
  public IWizardPage getNextPage()
  {
    // Next leads to the page shown before this one, not to a page after it.
    return super.getPreviousPage();
  }
}
