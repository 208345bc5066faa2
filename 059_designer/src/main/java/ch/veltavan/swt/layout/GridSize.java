package ch.veltavan.swt.layout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Gives controls that stand in different grids the same width, so that the columns of these grids
 * line up. Synced controls form a group; syncing a control of a group with another control adds
 * that control (and its group) to the group, so chained calls line up all of them.
 */
public final class GridSize
{
  private static final String GROUP_KEY = GridSize.class.getName() + ".group";

  private GridSize()
  {
  }

  /**
   * Sets the width hint of the grid data of both controls, and of the controls synced with them
   * before, to the widest preferred width among them.
   */
  public static void sync(Control first, Control second)
  {
    List<Control> group = getGroup(first);
    for (Control control : getGroup(second))
    {
      if (!group.contains(control))
      {
        group.add(control);
      }
    }
    int width = 0;
    for (Control control : group)
    {
      control.setData(GROUP_KEY, group);
      width = Math.max(width, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
    }
    for (Control control : group)
    {
      getGridData(control).widthHint = width;
    }
  }

  /**
   * Syncs the controls of the viewers.
   */
  public static void sync(Viewer first, Viewer second)
  {
    sync(first.getControl(), second.getControl());
  }

  @SuppressWarnings("unchecked")
  private static List<Control> getGroup(Control control)
  {
    Object group = control.getData(GROUP_KEY);
    if (group instanceof List)
    {
      return (List<Control>) group;
    }
    List<Control> newGroup = new ArrayList<>();
    newGroup.add(control);
    return newGroup;
  }

  private static GridData getGridData(Control control)
  {
    if (control.getLayoutData() instanceof GridData gridData)
    {
      return gridData;
    }
    GridData gridData = new GridData();
    control.setLayoutData(gridData);
    return gridData;
  }
}
