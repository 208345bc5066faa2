/*
 * Selection dialog that lists category paths for one usage type. The Builder gathers the shell,
 * the project, an optional location and the usage type. Its create() makes the window, sets the
 * title and passes the project as input, from which CategoryContentProvider collects the
 * categories. open() wraps the chosen CategoryPath, or a cancel, in a SelectionResult.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.category;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class CategorySearchDialog extends AbstractSelectionDialog
{
  private UsageType initialSearchUsageType;

  public CategorySearchDialog(Shell shell, UsageType initialSearchUsageType)
  {
    super(shell);
    this.initialSearchUsageType = initialSearchUsageType;
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    // The content provider is bound to the usage type given at construction.
    return new DoubleClickFilterContent(parent,
            this,
            new CategoryContentProvider(initialSearchUsageType));
  }

  @Override
  public CategoryPath getSelection()
  {
    // Anything that is not a selectable element, including no selection, yields null.
    Object selection = super.getSelection();
    if (selection instanceof AbstractSelectableElement)
    {
      return ((AbstractSelectableElement<CategoryPath>)selection).getData();
    }
    return null;
  }

  public static Builder create(Shell shell, IIvyProject project)
  {
    return new Builder(shell, project);
  }

  public static class Builder
  {
    private final Shell shell;
    private final IIvyProject project;
    /**
     * Optional; when it is null the dialog keeps the default placement.
     */
    Point location;
    private UsageType initialSearchUsageType;

    private Builder(Shell shell, IIvyProject project)
    {
      this.shell = shell;
      this.project = project;
    }

    public Builder withInitialLocation(Point initialLocation)
    {
      this.location = initialLocation;
      return this;
    }

    /**
     * Must be called before create(): the content provider and the title read this type, and
     * create() calls toName on it.
     */
    public Builder withInitialSearch(UsageType filterUsageTyp)
    {
      this.initialSearchUsageType = filterUsageTyp;
      return this;
    }    

    public SelectionResult<CategoryPath> open()
    {
      var dialog = create();
      int returnCode = dialog.open();
      // Any return code other than OK counts as a cancel.
      if (returnCode == Window.OK)
      {
        return SelectionResult.ok(dialog.getSelection());
      }
      return SelectionResult.cancel();
    }

    public CategorySearchDialog create()
    {
      // An anonymous subclass, so that the builder's location, when set, overrides
      // getInitialLocation.
      var dialog = new CategorySearchDialog(shell, initialSearchUsageType)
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
      // The shell exists only after create(), so the title is set afterwards. For CASE the title
      // reads "Select Case Category".
      dialog.create();

      /* set title */
      dialog.getShell().setText(new StringBuilder().append("Select ").append(initialSearchUsageType.toName()).append(" Category").toString());

      // The input is set last, on the already created dialog.
      dialog.setInput(project);
      return dialog;
    }
  }

}
