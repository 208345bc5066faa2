/*
 * Static helpers that turn workbench selections and clipboard contents into workspace resources
 * for refactoring actions. Selection entries are adapted to IResource and filtered, and selections
 * can be tested for holding only projects or exactly one project. The clipboard is read as a
 * resource transfer first and as a Java element transfer second. No state is kept between calls;
 * each method stands alone.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.corext.refactoring.reorg.JavaElementTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * The restriction warning is suppressed because JavaElementTransfer comes from an internal JDT
 * package.
 */
@SuppressWarnings("restriction")
public class ResourceRefactoringUtil
{
  public static ISelection convertSelectionEntriesToResources(ISelection initialSelection)
  {
    // Empty or non-structured selections are returned unchanged, so the caller gets the same
    // object back rather than a new selection.
    if (!initialSelection.isEmpty() && initialSelection instanceof IStructuredSelection)
    {
      List<Object> entries = new ArrayList<>();
      for (Object entry : ((IStructuredSelection)initialSelection).toList())
      {
        IResource resource = null;
        if (entry instanceof IAdaptable)
        {
          resource = ((IAdaptable)entry).getAdapter(IResource.class);
        }
        // Entries that are not adaptable, or whose adapter yields no resource, are dropped
        // silently: a three-entry selection where one has no resource gives two entries, and one
        // where none do gives an empty StructuredSelection.
        if (resource != null)
        {
          entries.add(resource);
        }
      }
      return new StructuredSelection(entries);
    }
    return initialSelection;
  }

  public static boolean containsOnlyProjects(ISelection selection)
  {
    if (selection instanceof IStructuredSelection)
    {
      for (Object entry : ((IStructuredSelection)selection).toList())
      {
        if (!(entry instanceof IProject))
        {
          return false;
        }
      }
      // An empty structured selection never enters the loop and so counts as containing only
      // projects.
      return true;
    }
    return false;
  }

  public static boolean containsOnlyOneProject(ISelection initialSelection)
  {
    if (initialSelection instanceof IStructuredSelection)
    {
      var selection = (IStructuredSelection)initialSelection;
      // Unlike containsOnlyProjects, an empty selection gives false here, as does any selection
      // with two or more projects.
      if (selection.size() != 1)
      {
        return false;
      }
      if (!(selection.getFirstElement() instanceof IProject))
      {
        return false;
      }
      return true;
    }
    return false;
  }


  @SuppressWarnings("rawtypes")
  public static IResource[] getResourcesFromClipboard(Display display)
  {
    // The clipboard holds a native handle; the finally block disposes it on every return and on
    // exceptions.
    Clipboard clipboard = new Clipboard(display);
    try
    {
      Transfer transfer = ResourceTransfer.getInstance();
      IResource[] resources = (IResource[])clipboard.getContents(transfer);
      if (resources != null)
      {
        return resources;
      }
      // Java elements are tried only when no resources were on the clipboard.
      Transfer jtrans = JavaElementTransfer.getInstance();
      IJavaElement[] jdtElements = (IJavaElement[])clipboard.getContents(jtrans);
      if (jdtElements != null)
      {
        // The array keeps one slot per Java element; an element whose getResource returns null
        // leaves a null entry.
        return Arrays.stream(jdtElements).map(IJavaElement::getResource).toArray(IResource[]::new);
      }
      // An empty array, not null, is returned when neither transfer has data.
      return new IResource[0];
    }
    finally
    {
      clipboard.dispose();
    }
  }  

}
