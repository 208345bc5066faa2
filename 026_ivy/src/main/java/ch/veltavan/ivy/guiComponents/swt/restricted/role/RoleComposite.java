/*
 * Shows a read-only drop-down of roles that fills its composite, with each entry indented by its
 * depth so that a flat list reads as a hierarchy. The viewer takes an array or collection of Role
 * objects as input and renders each one through the nested label provider.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.role;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class RoleComposite extends Composite
{
  public final ComboViewer cmbRole;

  RoleComposite(Composite parent)
  {
    super(parent, SWT.NONE);

    FillLayout layout = new FillLayout();
    this.setLayout(layout);

    cmbRole = new ComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY);
    cmbRole.setContentProvider(ArrayContentProvider.getInstance());
    cmbRole.setLabelProvider(new RoleLabelProvider());
  }

  private static class RoleLabelProvider extends LabelProvider
  {
    /**
     * Builds the entry from two spaces per depth level followed by the name, so a role named admin
     * at depth 2 shows as four spaces and then admin.
     */
    @Override
    public String getText(Object element)
    {
      Role role = toRole(element);
      return spaces(role)+role.name;
    }

    private String spaces(Role role)
    {
      return StringUtils.repeat(" ", role.depth*2);
    }

    /**
     * The cast is unchecked, so any input element that is not a Role raises ClassCastException.
     */
    private Role toRole(Object element)
    {
      Role role = (Role) element;
      return role;
    }
  }

  public static class Role
  {
    final String name;
    final int depth;

    Role(String name, int depth)
    {
      this.name = name;
      this.depth = depth;
    }
  }
}
