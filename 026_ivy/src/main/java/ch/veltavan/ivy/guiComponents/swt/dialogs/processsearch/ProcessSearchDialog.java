/*
 * Shows a process picker over one or more projects and returns the chosen IProcess wrapped in a
 * SelectionResult. Callers start from a static create method, which gives a Builder. They set the
 * filter, title, location and creation listeners on it, then call open(). open() builds the
 * dialog, applies title, input and calling process, and opens it. Choosing a create-new entry does
 * not close the dialog at once. okPressed opens a creation wizard, and a private listener attaches
 * the created process to that entry and then finishes the normal OK path. The filter object is
 * handed to the content panel, which reads its kind set and option flags.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class ProcessSearchDialog extends AbstractSelectionDialog
{
  /**
   * Shared with the content panel; getProcessKinds exposes its original kind set, not the panel's
   * editable copy.
   */
  private final ProcessSearchFilter fFilter;
  private final List<ProcessCreator.IProcessCreateListener> createListeners;
  /**
   * Set by the Builder before opening and passed on to the creation wizard, if present.
   */
  private IProcess callingProcess;

  ProcessSearchDialog(Shell shell,
          ProcessSearchFilter filter,
          List<ProcessCreator.IProcessCreateListener> createListeners)
  {
    super(shell);
    this.createListeners = createListeners;
    fFilter = filter;
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    // Builder.open later overwrites this text, because it sets its own title after create() has
    // built the content.
    getShell().setText("Select Process");
    return new ProcessSelectionDialogContent(this, parent, fFilter);
  }

  @Override
  public IProcess getSelection()
  {
    // Gives null when the selection is not a selectable element, for example when nothing is
    // selected; otherwise the element's data is cast to IProcess.
    Object selection = super.getSelection();
    if (selection instanceof AbstractSelectableElement)
    {
      return (IProcess) ((AbstractSelectableElement<?>) selection).getData();
    }
    return null;
  }

  EnumSet<ProcessKind> getProcessKinds()
  {
    return fFilter.processKinds;
  }

  @Override
  public void okPressed()
  {
    Object selection = super.getSelection();
    // A create-new entry opens the wizard instead of closing the dialog, using the kind the entry
    // stands for plus every caller-supplied listener.
    if (selection instanceof CreateNewProcessElement)
    {
      CreateNewProcessElement createElement = (CreateNewProcessElement) selection;
      var builder = ProcessCreateWizardBuilder.create(getShell());
      builder.processKind(createElement.getProcessKindToCreate());
      builder.addListener(new ProcessCreateListener(createElement));
      for (var listener : createListeners)
      {
        builder.addListener(listener);
      }
      if (callingProcess != null)
      {
        builder.callingProcess(callingProcess);
      }
      builder.open();
      // Returning here leaves the dialog open; it closes only once ProcessCreateListener reports
      // the created process.
      return;
    }
    super.okPressed();
  }

  private final class ProcessCreateListener implements ProcessCreator.IProcessCreateListener
  {
    private final CreateNewProcessElement createElement;

    public ProcessCreateListener(CreateNewProcessElement createElement)
    {
      this.createElement = createElement;
    }

    @Override
    public void processCreated(ProcessCreator.ProcessCreationParameters params)
    {
      // Resolves the new process from its target project and path and stores it in the entry, so
      // getSelection then returns that process.
      IProcess process = IProjectProcessManager.of(params.getTargetProject())
              .getProcessByPath(params.getProcessPath());
      createElement.setData(process);
      // The qualified super call skips this class's okPressed, which would open the wizard again
      // because the selection is still the create entry. asyncExec defers the close until after
      // this callback returns.
      new SwtRunnable()
      {
        @Override
        public void run()
        {
          ProcessSearchDialog.super.okPressed();
        }
      }.asyncExec();
    }

  }

  private void setCallingProcess(IProcess callingProcess)
  {
    this.callingProcess = callingProcess;
  }

  public static Builder create(Shell shell, IIvyProject project)
  {
    // A single project is wrapped in a one-element list and handled like the multi-project case.
    return create(shell, Arrays.asList(project));
  }

  public static Builder create(Shell shell, List<IIvyProject> projects)
  {
    return new Builder(shell, projects.toArray(new IIvyProject[projects.size()]));
  }

  public static Builder create(Shell shell, IProcess callingProcess)
  {
    return new Builder(shell, callingProcess);
  }

  public static class Builder
  {
    private final Shell shell;
    private final IIvyProject[] projects;
    /**
     * Each Builder starts with its own default filter unless filter() replaces it.
     */
    private ProcessSearchFilter filter = new ProcessSearchFilter();
    private String title = "Select Process";
    Point location;
    private final List<ProcessCreator.IProcessCreateListener> createListeners = new ArrayList<>();
    private IProcess callingProcess;

    private Builder(Shell shell, IIvyProject[] projects)
    {
      this.shell = shell;
      this.projects = projects;
    }

    private Builder(Shell shell, IProcess callingProcess)
    {
      // The search scope is the project that owns the calling process.
      this(shell, new IIvyProject[]
      {
              IvyProjectNavigationUtil.getIvyProject(callingProcess)
      });
      this.callingProcess = callingProcess;
    }

    public Builder filter(ProcessSearchFilter searchFilter)
    {
      filter = searchFilter;
      return this;
    }

    public Builder title(String dialogTitle)
    {
      title = dialogTitle;
      return this;
    }

    public Builder initialLocation(Point initialLocation)
    {
      location = initialLocation;
      return this;
    }

    public Builder addProcessCreationListener(ProcessCreator.IProcessCreateListener createListener)
    {
      createListeners.add(createListener);
      return this;
    }

    public SelectionResult<IProcess> open()
    {
      // An anonymous subclass lets a location given to the Builder win over the default; a null
      // location keeps the default placement.
      ProcessSearchDialog dialog = new ProcessSearchDialog(shell, filter, createListeners)
      {
        @Override
        protected Point getInitialLocation(Point initialSize)
        {
          if (Builder.this.location != null)
          {
            return Builder.this.location;
          }
          else
          {
            return super.getInitialLocation(initialSize);
          }
        }
      };
      // create() builds the shell and content first, so title, input and calling process can be
      // applied before the dialog is shown.
      dialog.create();
      dialog.getShell().setText(title);
      dialog.setInput(projects);
      dialog.setCallingProcess(callingProcess);

      int returnCode = dialog.open();

      // 0 is the JFace OK code; every other return code becomes a cancel result.
      if (returnCode == 0)
      {
        return SelectionResult.<IProcess> ok(dialog.getSelection());
      }
      return SelectionResult.cancel();
    }

  }

  /**
   * Mutable option holder read by the content panel when it is built; the panel copies
   * processKinds, so ticking boxes does not change this set.
   */
  public static class ProcessSearchFilter
  {
    
    /**
     * Base standard kinds
     */
    public EnumSet<ProcessKind> processKinds = EnumSet.copyOf(ProcessKind.getStandardKinds());
    
    /**
     * Other flags
     */
    public boolean allowProcessKindChanges = true;
    public boolean showEmptyEntry = true;
    public boolean showRequiredProjectElements = true;
    /**
     * Show given selected elements also in dialog even these elements does not match the filter.
     */
    public boolean showSelectedProjectElements = true;
    /**
     * Only the starting state of the "Show overrides" box; with false, overriding processes are
     * hidden until the user ticks it.
     */
    public boolean showOverridingSubProcesses = false;
  }

}
