/*
 * Shows a searchable list of user dialogs for one or more projects and returns the chosen
 * `IUserDialog`. The nested Builder creates the dialog, sets the input projects and calling
 * process, centres it over the mouse and opens it, then wraps the result in a `SelectionResult` as
 * ok or cancel. The content filter decides which dialogs are listed and which view-technology
 * checkboxes the user may change. Confirming an ordinary entry closes the dialog at once.
 * Confirming a create-new entry opens a creation wizard instead, and only a created dialog stores
 * itself in that entry and closes this dialog.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator.DialogResource;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator.IUserDialogCreateListener;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class UserDialogSelectionDialog extends AbstractSelectionDialog
{
  /**
   * Mutable options object; the same instance is used by the content provider, the content and the
   * options panel, so changes made by one are seen by the others.
   */
  public static class UserDialogContentFilter
  {
    public boolean showDialogsFromRequiredProjects = true;
    public boolean showDialogsOfCurrentProject = true;
    public boolean showOverridingDialogs = false;
    /**
     * Defaults to every registered view technology, and is replaced with the checked identifiers
     * whenever the user toggles a view-technology checkbox.
     */
    public List<String> viewTechnologyIdentifiers;
    /**
     * When null, every view-technology checkbox stays enabled; otherwise only checkboxes whose
     * identifier is listed stay enabled. The list is also handed to the creation wizard as its
     * selectable technologies.
     */
    public List<String> changableViewTechnologyFilters;
    public boolean showEmptyEntry = false;

    public UserDialogContentFilter()
    {
      // The registry is read once here, so the default holds the technologies registered at the
      // moment the filter is built.
      ViewTechnologyConfigurationRegistry registry = ViewTechnologyConfigurationRegistry.getInstance();
      viewTechnologyIdentifiers = registry.getRegisteredViewTechnologies().stream()
              .map(viewTech -> viewTech.getIdentifier()).collect(Collectors.toList());
    }
  }

  private final UserDialogContentFilter searchFilter;
  private final String title;
  private final List<IUserDialogCreateListener> createListeners;
  /**
   * Passed unchanged to the creation wizard; it is null when the Builder never set it.
   */
  private final EnumSet<DialogResource> resourcesToOpenFinally;
  /**
   * Set by the Builder after `create()`; it stays null when the dialog was built from projects.
   */
  private IProcess callingProcess;

  private UserDialogSelectionDialog(Shell shell, UserDialogContentFilter filter, String title, List<IUserDialogCreateListener> createListeners, EnumSet<DialogResource> resourcesToOpenFinally)
  {
    super(shell);
    this.searchFilter = filter;
    this.title = title;
    this.createListeners = createListeners;
    this.resourcesToOpenFinally = resourcesToOpenFinally;
  }

  /**
   * Needs the shell's final size, so it runs after `create()`. Example: shell 400x300 with cursor
   * at (1000, 600) gives a location of (800, 450).
   */
  private void setOpeningLocationCenteredOverMouse()
  {
    Shell dialogShell = getShell();
    Point shellSize = dialogShell.getSize();
    Point currentMousePosition = dialogShell.getDisplay().getCursorLocation();
    Point openingLocation = new Point(currentMousePosition.x - (shellSize.x / 2), currentMousePosition.y - (shellSize.y / 2));
    dialogShell.setLocation(openingLocation);
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    // The title is applied while the content is built during `create()`.
    this.getShell().setText(title);
    return new UserDialogSelectionDialogContent(this, parent, searchFilter);
  }

  @Override
  public Object getSelection()
  {
    // Unwraps the selected element to its data, so callers get the `IUserDialog` itself; for a
    // create-new entry this is the dialog stored by `UserDialogCreateListener`.
    @SuppressWarnings("unchecked")
    AbstractSelectableElement<IUserDialog> selection = (AbstractSelectableElement<IUserDialog>) super.getSelection();

    if (selection == null)
    {
      return null;
    }

    return selection.getData();
  }

  @Override
  public void okPressed()
  {
    // Uses the raw element rather than the unwrapped data so that a create-new entry can be
    // recognised.
    Object selection = super.getSelection();

    if (selection instanceof CreateNewUserDialogElement)
    {
      CreateNewUserDialogElement createElement = (CreateNewUserDialogElement) selection;
      UserDialogCreateWizardBuilder builder = UserDialogCreateWizardBuilder.create(this.getShell());
      builder.viewTechnology(createElement.getViewTechnologyId());

      builder.selectableViewTechnologies(searchFilter.changableViewTechnologyFilters);

      builder.resourcesToOpenFinally(resourcesToOpenFinally);

      // This listener stores the new dialog in the element and closes this dialog; the caller's
      // listeners are added after it.
      builder.addListener(new UserDialogCreateListener(createElement));
      for (IUserDialogCreateListener listener : createListeners)
      {
        builder.addListener(listener);
      }

      builder.callingProcess(callingProcess);
      builder.open();
      // Returns without closing: this dialog stays open until a dialog is actually created, and
      // remains open if none is.
      return;
    }

    super.okPressed();
  }

  private final class UserDialogCreateListener implements IUserDialogCreateListener
  {
    private final CreateNewUserDialogElement createElement;

    private UserDialogCreateListener(CreateNewUserDialogElement createElement)
    {
      this.createElement = createElement;
    }

    @Override
    public void dialogCreated(DialogCreationParameters params)
    {
      // Puts the created dialog into the create-new element, so the following `getSelection()`
      // returns it instead of null.
      createElement.setData(UserDialogNavigationUtil.getUserDialog(params.getDialogFolder()));
      
      // Closing is deferred to a later turn of the UI event loop, after the wizard's notification
      // has returned. It calls the superclass method directly because the override would see the
      // create-new element again and reopen the wizard.
      new SwtRunnable()
      {
        @Override
        public void run()
        {
          UserDialogSelectionDialog.super.okPressed();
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
    return new Builder(shell, Arrays.asList(project));
  }

  public static Builder create(Shell shell, List<IIvyProject> projects)
  {
    return new Builder(shell, projects);
  }

  /**
   * The project is derived from the process, and the process is kept so it reaches the creation
   * wizard.
   */
  public static Builder create(Shell shell, IProcess callingProcess)
  {
    return new Builder(shell, callingProcess);
  }

  /**
   * Defaults are the title "Select Dialog" and a fresh filter covering all registered view
   * technologies.
   */
  public static class Builder
  {
    private final Shell shell;
    private final List<IIvyProject> projects;
    private String title = "Select Dialog";
    private UserDialogContentFilter filter = new UserDialogContentFilter();
    /**
     * Handed to the dialog as this same list instance.
     */
    private final List<IUserDialogCreateListener> createListeners = new ArrayList<>();
    private EnumSet<DialogResource> resourceToOpenFinally;
    private IProcess callingProcess;

    private Builder(Shell shell, List<IIvyProject> projects)
    {
      this.shell = shell;
      this.projects = projects;
    }

    private Builder(Shell shell, IProcess callingProcess)
    {
      this(shell, Arrays.asList(IvyProjectNavigationUtil.getIvyProject(callingProcess)));
      this.callingProcess = callingProcess;
    }

    public Builder title(String dialogTitle)
    {
      title = dialogTitle;
      return this;
    }

    public Builder filter(UserDialogContentFilter dialogFilter)
    {
      filter = dialogFilter;
      return this;
    }

    /**
     * adds a listener notified when a dialog is created
     */
    public Builder addDialogCreationListener(IUserDialogCreateListener listener)
    {
      createListeners.add(listener);
      return this;
    }

    public Builder resourcesToOpenFinally(EnumSet<DialogResource> resourceToOpen)
    {
      resourceToOpenFinally = resourceToOpen;
      return this;
    }

    /**
     * `create()` must come first: it builds the shell and the content that `setInput` and the
     * centring rely on. On OK the selection is cast to `IUserDialog` and may be null if nothing
     * was selected; any other return code yields a cancel.
     */
    public SelectionResult<IUserDialog> open()
    {
      UserDialogSelectionDialog dialog = new UserDialogSelectionDialog(shell, filter, title, createListeners, resourceToOpenFinally);
      dialog.create();
      dialog.setInput(projects.toArray(new IIvyProject[projects.size()]));
      dialog.setCallingProcess(callingProcess);
      dialog.setOpeningLocationCenteredOverMouse();

      int returnValue = dialog.open();

      if (returnValue == Window.OK)
      {
        return SelectionResult.ok((IUserDialog) dialog.getSelection());
      }
      return SelectionResult.cancel();
    }
  }
}
