/*
 * Flattens the navigator view of the data class source tree so that packages appear as direct
 * children of its root folder. Both contribute overloads act only on an IFolder that DataClassNode
 * places inside src_dataClasses. For the root folder, the children become every descendant folder
 * that directly holds a file, found by visiting the whole subtree in nonEmpty. For a deeper
 * folder, the Set variant drops its subfolders, since those already appear at top level. A
 * CoreException from the visit is logged and the children are left as they were.
 */
package ch.veltavan.ivy.designer.project.navigator.dataclass;

import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Hides the immediate content folder 'src_dataClasses' and shows the next
 * level folders directly under 'Data Classes'. This results in two different
 * visual representations:
 *
 * <pre>
 *   Data Classes Tree   |      Data Classes Flat
 *   --------------------+--------------------------
 *   Data Classes (root) |      Data Classes (folder)
 *   |- src_dataClasses  |      |-Example          <-- package
 *   |  |- Example       |         |-BorderTest.ivy <-- data class
 *   |     |-BorderTest  |      ...
 *   |     ...           |
 * </pre>
 */
public class FlatDataClassPkg
{
  private static final Logger LOGGER = Logger.getLogger(FlatDataClassPkg.class);

  /**
   * Edits currentChildren in place; a parent outside src_dataClasses leaves the set untouched.
   */
  public static void contribute(Object parentElement, Set<Object> currentChildren)
  {
    if (!isSrcDataClasses(parentElement))
    {
      return;
    }
    if (!isRootDir(parentElement))
    {
      // Only folders are removed, so files (the data classes) still show under their package.
      for (Iterator<Object> it = currentChildren.iterator(); it.hasNext();)
      {
        Object object = it.next();
        if (object instanceof IFolder)
        {
          it.remove();
        }
      }
      return;
    }
    contributeRootPkgs(parentElement, currentChildren);
  }

  private static void contributeRootPkgs(Object parentElement, Set<Object> currentChildren)
  {
    try
    {
      // Computed before the set is touched, so a CoreException here leaves currentChildren
      // unchanged.
      Set<IFolder> replacements = nonEmpty((IFolder) parentElement);
      for (Iterator<Object> it = currentChildren.iterator(); it.hasNext();)
      {
        Object object = it.next();
        // Existing matches are kept and removed from replacements, so addAll adds only the missing
        // ones; e.g. children {A, B, x.ivy} with replacements {A, C} ends as {A, C}.
        if (!replacements.contains(object))
        {
          it.remove();
        }
        else
        {
          replacements.remove(object);
        }
      }
      currentChildren.addAll(replacements);
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Failed to contribute flat DataClass representation", ex);
    }
  }

  private static Set<IFolder> nonEmpty(IFolder parent) throws CoreException
  {
    Set<IFolder> parents = new HashSet<>();
    // accept visits the parent itself and every descendant; returning true keeps descending into
    // each folder.
    parent.accept((resource) ->
    {
      if (resource instanceof IFile)
      {
        parents.add((IFolder) resource.getParent());
      }
      return true;
    });
    // Drops the root itself, which is collected when files lie directly in it, so it never lists
    // itself as a child.
    parents.remove(parent);
    return parents;
  }

  /**
   * For the root this returns a fresh array built from the resource tree and ignores the given
   * children; otherwise the original array is returned.
   */
  public static Object[] contribute(Object parent, Object[] children)
  {
    if (!isSrcDataClasses(parent))
    {
      return children;
    }
    if (isRootDir(parent))
    {
      try
      {
        return nonEmpty((IFolder) parent).toArray();
      }
      catch (CoreException ex)
      {
        LOGGER.warn("Failed to contribute flat DataClass representation", ex);
      }
    }
    return children;
  }

  private static boolean isSrcDataClasses(Object element)
  {
    if (element instanceof IFolder)
    {
      return DataClassNode.inSrcDataClasses((IFolder) element);
    }
    return false;
  }

  private static boolean isRootDir(Object element)
  {
    if (element instanceof IResource)
    {
      return DataClassNode.isRootDir((IResource) element);
    }
    return false;
  }

}
