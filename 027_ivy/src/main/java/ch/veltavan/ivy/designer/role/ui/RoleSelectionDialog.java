/*
 * Shows a tree dialog for picking roles. The tree comes from the content provider built without
 * linked roles, and the nested label provider labels it. Callers pass the root role through
 * setRoles, open the dialog, and after OK read the chosen elements with getSelectedRoles. When the
 * viewer is created, the tree opens to a fixed depth.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * This dialog is used for selecting roles in the system
 */
public class RoleSelectionDialog extends ElementTreeSelectionDialog
{
  /**
   * Passed to setAutoExpandLevel in doCreateTreeViewer, so the top three levels of the role tree
   * open expanded when the dialog appears.
   */
  private static final int DEFAULT_EXPAND_LEVEL = 3;

  /**
   * Constructor.
   *
   * @param parent
   */
  public RoleSelectionDialog(Shell parent)
  {
    // The false flag makes the content provider use each role's sub roles as its children rather
    // than getChildren.
    super(parent, new RoleTreeLabelProvider(), new RoleTreeContentProvider(false));
    this.setTitle("Select a role");
    this.setHelpAvailable(false);
    this.setImage((Image)IconFactory.get().getRole(Size.SIZE_16));
  }

  /**
   * Set input containing the roles to be displayed.
   * @param rootRoles the roles must not have a parent
   */
  public void setRoles(DisplayRole... rootRoles)
  {
    // The content provider only yields elements for an array of exactly one role, so passing zero
    // or several roots leaves the tree empty.
    this.setInput(rootRoles);
  }

  /**
   * Get the selected roles as list
   * @return selected roles
   */
  @SuppressWarnings("unchecked")
  public List<DisplayRole> getSelectedRoles()
  {
    // Meant to be read after open returned Window.OK, as the add button does; each element of
    // getResult is cast to a role because the tree only contains roles.
    List<DisplayRole> selectedRoles = new ArrayList<>();
    for (Object o : this.getResult())
    {
      selectedRoles.add((DisplayRole)o);
    }
    return selectedRoles;
  }

  /**
   * Gives every tree element the same role icon, and gives text only to roles, where the text is
   * the role identifier.
   */
  private static class RoleTreeLabelProvider extends LabelProvider
  {
    /**
     * Fetched once when the class loads and shared by all instances.
     */
    private static final Image ROLE = (Image)IconFactory.get().getRole(Size.SIZE_16);

    @Override
    public String getText(Object element)
    {
      if (element instanceof DisplayRole)
      {
        return ((DisplayRole)element).getIdentifier();
      }
      return null;
    }

    @Override
    public Image getImage(Object element)
    {
      return ROLE;
    }
  }

  @Override
  protected TreeViewer doCreateTreeViewer(Composite parent, int style)
  {
    // Lets the superclass build the viewer and only adds the automatic expand depth.
    TreeViewer treeViewer = super.doCreateTreeViewer(parent, style);
    treeViewer.setAutoExpandLevel(DEFAULT_EXPAND_LEVEL);
	return treeViewer;
  }

}
