/*
 * Builds the JFace tree path for a CMS or a content object, ordered from the CMS down to the
 * object.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TreePath;

public class TreePathFactory
{
  public static TreePath of(Object element)
  {
    if (element instanceof ContentManagementSystem)
    {
      return new TreePath(new Object[]{element});
    }
    else if (element instanceof ContentObject co)
    {
      ArrayList<Object> segments = new ArrayList<>();
      segments.add(co.cms());
      // Walking up the parents while inserting at index 1 puts ancestors before descendants and
      // leaves out roots: object c under b under root r gives the path cms, b, c.
      do
      {
        if (!co.isRoot())
        {
          segments.add(1, co);
        }
        co = co.parent();
      } while (co != null);
      return new TreePath(segments.toArray());
    }
    else
    {
      // A null element also ends up here and fails on getClass with a NullPointerException.
      throw new IllegalArgumentException("Element has the wrong type " +element.getClass().getName());
    }
  }

}
