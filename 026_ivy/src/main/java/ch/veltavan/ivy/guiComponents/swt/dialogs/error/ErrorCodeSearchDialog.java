/*
 * A selection dialog for picking one of a project's error codes, set up by a filter whose flags
 * all follow a single choice. Catcher mode turns on system codes, a catch-all row and the code
 * hierarchy, and thrower mode turns all three off. Builder is the entry point: it creates the
 * dialog, sets its title, passes the project as viewer input, opens it, and wraps the chosen code
 * or a cancel in a SelectionResult. The content is a filterable list backed by
 * ErrorCodeContentProvider.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.error;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ErrorCodeSearchDialog extends AbstractSelectionDialog
{

  private ErrorCodeSearchFilter filter;

  public ErrorCodeSearchDialog(Shell parentShell, ErrorCodeSearchFilter filter)
  {
    super(parentShell);
    this.filter = filter;
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    // Builder.open sets a different title after create(), so a dialog opened through the builder
    // shows that text instead.
    getShell().setText("Select Error Code");
    return new DoubleClickFilterContent(parent, this, new ErrorCodeContentProvider(filter));
  }

  @SuppressWarnings("unchecked")
  @Override
  public EventCode<?> getSelection()
  {
    // Returns the data of the chosen row. Any selection that is not a selectable element,
    // including no selection, gives null.
    Object selection = super.getSelection();
    if (selection instanceof AbstractSelectableElement)
    {
      return ((AbstractSelectableElement<EventCode<?>>)selection).getData();
    }
    return null;
  }

  public static class ErrorCodeSearchFilter
  {

    public final boolean showIvySystemErrors;
    public final boolean showCatchAll;
    public final boolean showErrorCodeHierarchie;

    /**
     * The catcher filter sets all three flags to true.
     */
    public static ErrorCodeSearchFilter createForCatcher()
    {
      return new ErrorCodeSearchFilter(true);
    }

    public static ErrorCodeSearchFilter createForThrower()
    {
      return new ErrorCodeSearchFilter(false);
    }

    /**
     * One flag drives all three options, so only the all-on and all-off combinations can be made.
     */
    private ErrorCodeSearchFilter(boolean defaultOption)
    {
      showIvySystemErrors = defaultOption;
      showCatchAll = defaultOption;
      showErrorCodeHierarchie = defaultOption;
    }
  }

  /**
   * Starts with the catcher filter and the dialog's own placement until withFilter or
   * withInitialLocation change them.
   */
  public static Builder create(Shell shell, IIvyProject project)
  {
    return new Builder(shell, project);
  }

  /**
   * Finds the project that owns the calling process.
   */
  public static Builder create(Shell shell, IProcess callingProcess)
  {
    return create(shell, IvyProjectNavigationUtil.getIvyProject(callingProcess));
  }

  public static class Builder
  {
    private final Shell shell;
    private final IIvyProject project;
    private ErrorCodeSearchFilter filter = ErrorCodeSearchFilter.createForCatcher();
    Point location;

    private Builder(Shell shell, IIvyProject project)
    {
      this.shell = shell;
      this.project = project;
    }

    public Builder withFilter(ErrorCodeSearchFilter searchFilter)
    {
      this.filter = searchFilter;
      return this;
    }

    public Builder withInitialLocation(Point initialLocation)
    {
      this.location = initialLocation;
      return this;
    }

    public SelectionResult<EventCode<?>> open()
    {
      // The anonymous subclass reads location when the shell is placed, so a location set on the
      // builder beforehand overrides the default placement.
      ErrorCodeSearchDialog dialog = new ErrorCodeSearchDialog(shell, filter)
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
      // create() must come first, so the shell exists before its title is set and before setInput
      // hands the project to the viewer.
      dialog.create();
      dialog.getShell().setText("Search Error Code");
      dialog.setInput(project);
      int returnCode = dialog.open();
      // Any return code other than OK, such as closing the window, is reported as a cancel.
      if (returnCode == Window.OK)
      {
        return SelectionResult.ok(dialog.getSelection());
      }
      else
      {
        return SelectionResult.cancel();
      }
    }
  }
}
