/*
 * Builds a form composite with a multi-select table of role identifiers and a column of Add and
 * Remove buttons. Subclasses supply the model: the identifiers for the table input, the roles
 * offered in the chooser, and how to add or remove a role by identifier. Add opens the role
 * selection dialog, Remove takes the first selected row, and a drop target accepts roles dragged
 * from a tree of the same project. After changing the model through the subclass, each of these
 * refreshes the table. Both buttons do nothing while the modifyable refuses changes.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.role.ui.RoleSelectionDialog;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract composite class that offers a table containing a list of roles
 */
public abstract class AbstractRolesTableEditor extends Composite
{

  /**
   * Created in createRoleTable during construction, before any subclass constructor body runs.
   */
  private TableViewer fRoleTableViewer;
  private final IModifyable fModifyable;
  private final FormToolkit fFormToolkit;
  private final Project fProject;

  /**
   * @param parent
   *          the parent of the created component.
   * @param modifyable
   *          the modifyable used to decide if the GUI callbacks should create a
   *          modifying action.
   * @param formToolkit
   *          the form toolkit used to create the SWT widgets
   * @param project
   *          the parent ivy project of this table editor
   */
  public AbstractRolesTableEditor(Composite parent, IModifyable modifyable, FormToolkit formToolkit, Project project)
  {
    super(parent, SWT.NONE);
    // The toolkit adapts this composite first; paintBordersFor runs last, after createContent has
    // made the table.
    formToolkit.adapt(this);
    fModifyable = modifyable;
    fFormToolkit = formToolkit;
    fProject = project;
    // createContent calls no abstract method, so subclass fields that are still unset during this
    // super call are not touched.
    createContent();
    formToolkit.paintBordersFor(this);
  }

  private void createContent()
  {
    GridLayout layout = new GridLayout();
    // Two columns: the table in the first, the button column in the second.
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    this.setLayout(layout);

    createRoleTable();
    createButtonsComposite();
  }

  private void createRoleTable()
  {
    // SWT.MULTI lets several rows be selected, though Remove acts on the first one only.
    Table roleTable = fFormToolkit.createTable(this, SWT.MULTI);
    GridData gd = new GridData(GridData.FILL_BOTH);
    // Asks the layout for a table about 100 pixels tall.
    gd.heightHint = 100;
    roleTable.setLayoutData(gd);
    fRoleTableViewer = new TableViewer(roleTable);
    fRoleTableViewer.setContentProvider(new RoleTableContentProvider());
    fRoleTableViewer.setLabelProvider(new RoleTableLabelProvider());
    setupTableDropTarget();
  }

  private void createButtonsComposite()
  {
    final Composite buttons = fFormToolkit.createComposite(this);
    // Keeps the buttons at the top of their cell instead of centering them beside the table.
    GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttons.setLayoutData(gd);
    GridLayout buttonsLayout = new GridLayout();
    buttonsLayout.numColumns = 1;
    buttonsLayout.marginWidth = 2;
    buttonsLayout.marginHeight = 2;
    buttons.setLayout(buttonsLayout);

    createAddButton(buttons);
    createRemoveButton(buttons);
  }

  private void createAddButton(final Composite parent)
  {
    final Button btnAdd = fFormToolkit.createButton(parent, "Add", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    btnAdd.setLayoutData(gd);
    btnAdd.setEnabled(true);
    btnAdd.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // No dialog opens while the editor may not be modified.
        if (!fModifyable.canModify()) {
          return;
        }
        RoleSelectionDialog selectionDlg = new RoleSelectionDialog(parent.getShell());
        // Only the first role from getTopRolesForChooser is shown, wrapped as a display role,
        // which fits the dialog's rule of a single root.
        selectionDlg.setRoles(DisplayRole.createRole(getTopRolesForChooser()[0]));
        int result = selectionDlg.open();
        if (result == Window.OK)
        {
          for (DisplayRole role : selectionDlg.getSelectedRoles())
          {
            // Root roles are skipped, so choosing only the root adds nothing; every other chosen
            // role is added by identifier.
            if (!role.isRootRole())
            {
              addRole(role.getIdentifier());  
            }
          }
          // One refresh after all additions redraws the table from the subclass's current role
          // list.
          AbstractRolesTableEditor.this.refresh();
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
  }

  /**
   * The first entry becomes the chooser's only root, so the array must hold at least one role.
   */
  protected abstract IRole[] getTopRolesForChooser();

  /**
   * Adds the role with this identifier to the model; the table shows it after the following
   * refresh.
   */
  protected abstract void addRole(String roleAlias);


  /**
   * Sets the element that getRoles will receive, then redraws the rows.
   */
  protected void setInput(Object input)
  {
    fRoleTableViewer.setInput(input);
    fRoleTableViewer.refresh();
  }

  private void createRemoveButton(Composite parent)
  {
    final Button btnRemove = fFormToolkit.createButton(parent, "Remove", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    btnRemove.setLayoutData(gd);
    btnRemove.setEnabled(true);
    btnRemove.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!fModifyable.canModify()) {
          return;
        }
        ISelection sel = fRoleTableViewer.getSelection();
        // Only a non-empty structured selection whose first element is a string is handled, which
        // matches the identifiers that getRoles supplies.
        if (!sel.isEmpty() && sel instanceof IStructuredSelection)
        {
          IStructuredSelection structuredSelection = (IStructuredSelection) sel;
          if (structuredSelection.getFirstElement() instanceof String)
          {
            // Only the first selected row is removed, even when several are selected.
            removeRole((String)structuredSelection.getFirstElement());
            AbstractRolesTableEditor.this.refresh();
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
  }

  protected abstract void removeRole(String roleAlias);

  /**
   * Re-reads the identifiers through getRoles and redraws; the input stays the same.
   */
  void refresh()
  {
    fRoleTableViewer.refresh();
  }

  /**
   * Maps the table input to the identifier strings shown as rows; isStale compares against the
   * length of this array.
   */
  protected abstract String[] getRoles(Object inputElement);

  /**
   * Not static, so that getElements can call the enclosing editor's getRoles.
   */
  private class RoleTableContentProvider implements IStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      return getRoles(inputElement);
    }

    @Override
    public void dispose()
    {
      // NOOP
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
      // NOOP
    }
  }

  /**
   * Each row shows the role icon and the element's toString, which for identifier strings is the
   * identifier itself.
   */
  private static class RoleTableLabelProvider extends LabelProvider implements ITableLabelProvider
  {
    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
      if (columnIndex == 0)
      {
        // Asks the factory for the icon on every call, unlike the tree providers, which keep it in
        // a static field.
        return (Image)IconFactory.get().getRole(Size.SIZE_16);
      }
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
      if (columnIndex == 0 && element != null)
      {
        return element.toString();
      }
      return null;
    }
  }

  /**
   * Check if current user interface configuration of the editor is dirty
   * compared to the model.
   *
   * @return true if editor is stale
   */
  public boolean isStale()
  {
    // Only the counts are compared: 3 rows against 4 identifiers is stale, but a swapped role with
    // equal counts is not.
    if (fRoleTableViewer.getTable().getItemCount() != (getRoles(fRoleTableViewer.getInput()).length))
    {
      return true;
    }
    return false;
  }

  private void setupTableDropTarget()
  {
    // Accepts only LocalSelectionTransfer drags, which carry a viewer selection within the same
    // application.
    Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer() };
    DropTarget target = new DropTarget(fRoleTableViewer.getTable(), DND.DROP_MOVE | DND.DROP_COPY);
    target.setTransfer(types);

    target.addDropListener(new ViewerDropAdapter(fRoleTableViewer)
    {
      @Override
      public boolean validateDrop(Object dropTarget, int operation, TransferData transferType)
      {
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (selection instanceof TreeSelection)
        {
          TreeSelection treeSelection = (TreeSelection)selection;
          // For a tree selection the first element is the last segment of the first path, so that
          // one role alone decides.
          Object lastSegment = treeSelection.getFirstElement();
          // The drop is allowed only for a role whose project equals this editor's project; any
          // non-role node is refused.
          return lastSegment instanceof IRole && ((IRole)lastSegment).project().equals(fProject);
        }
        return false;
      }

      @Override
      public boolean performDrop(Object data)
      {
        if (data instanceof TreeSelection)
        {
          TreeSelection treeSelection = (TreeSelection)data;
          TreePath[] paths = treeSelection.getPaths();
          // Takes the last segment of the first path, the same role checked in validateDrop; any
          // further selected roles are ignored.
          IRole role = (IRole)paths[0].getSegment(paths[0].getSegmentCount() - 1);
          addRole(role.getIdentifier());
          AbstractRolesTableEditor.this.refresh();
          return true;
        }
         return false;
      }
    });
  }
}
