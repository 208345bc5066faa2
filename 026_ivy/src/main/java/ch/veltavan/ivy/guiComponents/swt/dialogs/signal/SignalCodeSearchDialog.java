/*
 * Selection dialog that lists the signal codes found in a project's workspace and returns the one
 * the user picks. The static create methods return a Builder that holds the shell, project, macro
 * filter and an optional start position. dialog() builds, creates and fills the dialog, and open()
 * shows it and wraps the outcome in a SelectionResult. SignalCodeSearchFilter decides whether
 * codes containing macros are listed as they are or with their macros turned into wildcards.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.signal;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SignalCodeSearchDialog extends AbstractSelectionDialog
{
  private SignalCodeSearchFilter filter;

  public SignalCodeSearchDialog(Shell shell, SignalCodeSearchFilter filter)
  {
    super(shell);
    this.filter = filter;
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    // dialog() sets the title to "Search Signal Code" after create(), and that later call decides
    // the title the user sees.
    getShell().setText("Select Signal Code");
    return new DoubleClickFilterContent(parent, this, new SignalCodeContentProvider(filter));
  }

  @Override
  public EventCode<?> getSelection()
  {
    // Unwraps the selected list element to its EventCode. Any other selection gives null.
    Object selection = super.getSelection();
    if (selection instanceof AbstractSelectableElement)
    {
      return (EventCode<?>) ((AbstractSelectableElement<?>) selection).getData();
    }
    return null;
  }

  public static Builder create(Shell shell, IIvyProject project)
  {
    return new Builder(shell, project);
  }

  public static Builder create(Shell shell, IProcess callingProcess)
  {
    // Resolves the project that owns the calling process and then continues as with a project.
    return create(shell, IvyProjectNavigationUtil.getIvyProject(callingProcess));
  }

  public static class SignalCodeSearchFilter {

    /**
     * True keeps macros in collected codes. False makes the collector replace them with wildcards.
     */
    public final boolean areMacrosAllowed;

    public static SignalCodeSearchFilter createWithMacros() {
      return new SignalCodeSearchFilter(true);
    }

    public static SignalCodeSearchFilter createWithoutMacros() {
      return new SignalCodeSearchFilter(false);
    }

    private SignalCodeSearchFilter(boolean withMacros) {
      this.areMacrosAllowed = withMacros;
    }
  }

  public static class Builder
  {
    private final Shell shell;
    private final IIvyProject project;
    /**
     * Macros stay in the codes unless withFilter replaces this default.
     */
    private SignalCodeSearchFilter filter = SignalCodeSearchFilter.createWithMacros();
    /**
     * Read by the anonymous subclass in dialog(). It must be set before dialog() is called,
     * because create() places the shell.
     */
    Point location;

    private Builder(Shell shell, IIvyProject project)
    {
      this.shell = shell;
      this.project = project;
    }

    public Builder withFilter(SignalCodeSearchFilter filter)
    {
      this.filter = filter;
      return this;
    }

    public Builder withInitialLocation(Point initialLocation)
    {
      location = initialLocation;
      return this;
    }

    public SelectionResult<EventCode<?>> open()
    {
      SignalCodeSearchDialog dialog = dialog();
      int returnCode = dialog.open();
      // OK is the return code inherited from the JFace window. Any other code, including closing
      // the window, counts as a cancel.
      if ( returnCode == OK)
      {
        // The selection can still be null if the selected element is not an
        // AbstractSelectableElement.
        return SelectionResult.ok(dialog.getSelection());
      }
      return SelectionResult.cancel();
    }

    public SignalCodeSearchDialog dialog()
    {
      SignalCodeSearchDialog dialog = new SignalCodeSearchDialog(shell, this.filter)
      {
        @Override
        protected Point getInitialLocation(Point initialSize)
        {
          if (location != null)
          {
            return location;
          }
          return super.getInitialLocation(initialSize);
        }
      };
      dialog.create();
      dialog.getShell().setText("Search Signal Code");
      // The project becomes the input that SignalCodeContentProvider receives as inputElement.
      dialog.setInput(project);
      return dialog;
    }

  }
}
