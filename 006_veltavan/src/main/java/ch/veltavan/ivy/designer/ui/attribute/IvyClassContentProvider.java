/*
 * Supplies the rows of the attribute tree. Root rows come either straight from a collection input
 * or from a class's visible non-static fields at NOVICE level. Children are found from the last
 * segment of a tree path: a variable is expanded through its type, and a class is expanded
 * directly, both at ADVANCED level. List types are never expanded. hasChildren works by computing
 * the full child array, and parents are not tracked, so the viewer has to navigate by tree paths.
 */
package ch.veltavan.ivy.designer.ui.attribute;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.log.Logger;

import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

/**
 *  IContentProvider to browse type's or collection's members or children
 * 
 */
public class IvyClassContentProvider implements ITreePathContentProvider
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyClassContentProvider.class);

  @Override
  public void dispose()
  {
    // nothing to do
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    // nothing to do
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    // Each element of a collection input becomes a root row as it is, in the collection's
    // iteration order.
    if (inputElement instanceof Collection)
    {
      return ((Collection<?>) inputElement).toArray();
    }
    else if (inputElement instanceof IIvyClass)
    {
      var clazz = ((IIvyClass<?>) inputElement);
      return clazz.getVisibleFields(VisibilityLevel.NOVICE, IIvyClass.MemberMode.ONLY_NON_STATIC).toArray();
    }
    return ArrayUtils.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public Object[] getChildren(TreePath parentPath)
  {
    var parentElement = parentPath.getLastSegment();
    // An unexpected segment type is logged and treated as a leaf rather than thrown, so a bad row
    // cannot break expansion of the rest of the tree.
    if (!(parentElement instanceof IVariable) && !(parentElement instanceof IIvyClass))
    {
      LOGGER.warn("Parameter element must be a IIvyField or IIvyClass, but is {0}", parentElement);
      return ArrayUtils.EMPTY_OBJECT_ARRAY;
    }
    
    IIvyClass<?> type;
    if (parentElement instanceof IVariable)
    {
      var parentVar = (IVariable) parentElement;
      type = parentVar.getType();
    }
    else if (parentElement instanceof IIvyClass)
    {
      type = (IIvyClass<?>) parentElement;
    }
    else
    {
      assert false : "unreachable";
      return ArrayUtils.EMPTY_OBJECT_ARRAY;
    }
    
    // A list-typed variable shows as a leaf, so its element type's fields are never offered as
    // children.
    if (type instanceof IListClass) // list types are not expanded
    {
      return ArrayUtils.EMPTY_OBJECT_ARRAY;
    }

    // Children are listed at ADVANCED visibility while roots use NOVICE, so nested levels may show
    // fields that the top level hides.
    return type.getVisibleFields(VisibilityLevel.ADVANCED, IIvyClass.MemberMode.ONLY_NON_STATIC).toArray();
  }

  @Override
  public TreePath[] getParents(Object element)
  {
    // Always empty because children are resolved from TreePath segments, not from each element's
    // own parent.
    return new TreePath[0];
  }

  @Override
  public boolean hasChildren(TreePath path)
  {
    // This builds the whole child array just to test that it is non-empty, so it costs as much as
    // a real expansion.
    Object[] children = getChildren(path);
    if (children != null && children.length > 0)
    {
      return true;
    }
    return false;
  }
}
