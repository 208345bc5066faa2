/*
 * Supplies LogicElement objects to a JFace tree-path viewer: a list input contributes only its
 * root elements, and each element's children come from its own getChildren list. The provider
 * keeps no state, so the tree is built entirely from the input objects.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

public class LogicTreeContentProvider implements ITreePathContentProvider
{

  @Override
  public void dispose()
  {
    // No dispose needed
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object input)
  {
    //No changed needed
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    // A list input shows only root LogicElements; any other objects in the list are dropped.
    if (inputElement instanceof List)
    {

      List<LogicElement> roots = new ArrayList<>();

      for (Object logicObject : ((List<?>) inputElement))
      {
        boolean isRootElement = logicObject instanceof LogicElement
                && ((LogicElement) logicObject).isRoot();
        if (isRootElement)
        {
          roots.add((LogicElement) logicObject);
        }
      }
      return roots.toArray();
    }
    else if (inputElement instanceof LogicElement)
    {
      // A single LogicElement given as input shows its children at the top level.
      return ((LogicElement) inputElement).getChildren().toArray();
    }
    return new Object[0];
  }

  @Override
  public Object[] getChildren(TreePath parentPath)
  {
    Object parentElement = parentPath.getLastSegment();
    if (parentElement instanceof LogicElement)
    {
      return ((LogicElement) parentElement).getChildren().toArray();
    }
    return new Object[0];
  }

  @Override
  public boolean hasChildren(TreePath treePath)
  {
    // Whether children exist is decided by building the full child array.
    Object[] children = getChildren(treePath);
    if (children != null && children.length > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public TreePath[] getParents(Object element)
  {
    // No parent lookup is offered; every element gets an empty array.
    return new TreePath[0];
  }
}
