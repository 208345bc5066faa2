/*
 * Rewrites navigator children below the src_hd and dataclasses folders so that packages appear
 * flat. For the root folder, the children are replaced by every folder that directly holds at
 * least one file, found by visiting the whole subtree. For deeper folders, subfolders are removed
 * except JSF resources directories. One entry point edits a mutable child set in place, and the
 * other returns an array. Both leave unsupported parents untouched and keep the original children
 * if the visit fails.
 */
package ch.veltavan.ivy.designer.project.navigator.dataclass;

import ch.veltavan.ivy.designer.project.navigator.node.HtmlDialogNode;
import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Shows the `src_hd` and `dataclasses` folders as flat packages:
 * every folder that contains files is listed directly below the root folder.
 */
public class FlatNamespacePkg
{

  private static final Logger LOGGER = Logger.getLogger(FlatNamespacePkg.class);
  /**
   * Matched against the first project-relative segment, so every folder anywhere below these two
   * roots counts as supported.
   */
  private static Set<String> roots = Set.of("src_hd", "dataclasses");

  /**
   * @param parentElement - the structure element
   * @param currentChildren - its original children at navigation level
   */
  public static void contribute(Object parentElement, Set<Object> currentChildren)
  {
    if (!isSupported(parentElement))
    {
      return;
    }
    // Below the root, subfolders are dropped because nested packages are already listed at root
    // level.
    if (!isRootDir(parentElement))
    {
      Iterator<Object> it = currentChildren.iterator();
      while (it.hasNext())
      {
        var object = it.next();
        if (removable(object))
        {
          // Removal goes through the iterator so that iteration stays valid while the set shrinks.
          it.remove();
        }
      }
      return; // default contribution
    }
    contributeRootPkgs(parentElement, currentChildren);
  }

  private static boolean removable(Object object)
  {
    if (object instanceof IFolder folder)
    {
      if (HtmlDialogNode.isResourcesDir(folder))
      {
        return false;
      }
      return true;
    }
    return false;
  }

  private static void contributeRootPkgs(Object parentElement, Set<Object> currentChildren)
  {
    try
    {
      // This is the only call that can throw, so on a CoreException the children set is left
      // unchanged.
      Set<IFolder> replacements = nonEmpty((IFolder) parentElement);

      Iterator<Object> it = currentChildren.iterator();
      while (it.hasNext())
      {
        var object = it.next();
        // Children that are not package folders are removed; those already present are kept and
        // struck from replacements so the later addAll does not add them twice.
        if (!replacements.contains(object))
        {
          it.remove();
        }
        else
        {
          replacements.remove(object); // default content returned
        }
      }
      // add the non-empty folders that are not yet shown
      currentChildren.addAll(replacements);
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Failed to contribute flat package representation", ex);
    }
  }

  private static Set<IFolder> nonEmpty(IFolder parent) throws CoreException
  {
    Set<IFolder> parents = new HashSet<>();
    // accept visits the parent first and then descends; returning false for a JSF resources
    // directory keeps its files from marking any folder as a package.
    parent.accept(resource -> {
      if (HtmlDialogNode.isResourcesDir(resource))
      {
        parents.remove(resource);
        return false; // do not recurse into jsf resource pkgs
      }

      if (resource instanceof IFile)
      {
        // Each file marks its parent folder as a package, and the set collapses duplicates. For
        // example, files src_hd/a/b/X and src_hd/a/b/Y add only src_hd/a/b, while src_hd/a, which
        // holds no files, is not added.
        parents.add((IFolder) resource.getParent());
      }
      return true;
    });
    // A file lying directly in the root would otherwise add the root itself.
    parents.remove(parent); // the root itself is no package
    return parents;
  }

  public static Object[] contribute(Object parent, Object[] children)
  {
    if (!isSupported(parent))
    {
      return children;
    }
    if (isRootDir(parent))
    {
      try
      {
        // Unlike the Set variant, this returns only the package folders, so other children such as
        // files directly in the root are not shown.
        return nonEmpty((IFolder) parent).toArray();
      }
      catch (CoreException ex)
      {
        LOGGER.warn("Failed to contribute flat resource representation", ex);
        return children;
      }
    }
    return children;
  }

  private static boolean isSupported(Object element)
  {
    if (element instanceof IFolder folder)
    {
      IPath path = folder.getProjectRelativePath();
      String first = path.segment(0);
      return roots.contains(first);
    }
    return false;
  }

  private static boolean isRootDir(Object element)
  {
    if(element instanceof IResource resource) {
      // A single segment means the src_hd or dataclasses folder itself.
      if (resource.getProjectRelativePath().segmentCount() == 1)
      {      
        return true;
      }
    }
    return false;
  }
}
