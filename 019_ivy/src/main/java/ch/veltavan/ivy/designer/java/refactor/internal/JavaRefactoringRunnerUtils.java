/*
 * Holds the selection checks that the Java refactoring runners share. Both checks expect a
 * structured selection whose elements are already IResource, and any other element fails the cast.
 */
package ch.veltavan.ivy.designer.java.refactor.internal;

import ch.veltavan.ivy.java.tree.JavaProjectTreeNodeUtils;

import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

final class JavaRefactoringRunnerUtils
{

  private JavaRefactoringRunnerUtils()
  {
  }

  static boolean isInsideSourceFolder(ISelection selection)
  {
    // An empty or unstructured selection gives false, so "all inside" never holds vacuously.
    if ((selection instanceof IStructuredSelection structuredSelection) && !selection.isEmpty())
    {
      for (Iterator<?> nextSelection = structuredSelection.iterator(); nextSelection.hasNext();)
      {
        // The first resource outside a source folder ends the loop with false.
        IResource resource = (IResource) nextSelection.next();
        if (!JavaProjectTreeNodeUtils.isInsideSourceFolder(resource))
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * True as soon as one element adapts to IJavaElement. An empty or unstructured selection gives
   * false.
   */
  static boolean hasJavaElementSelected(ISelection selection) {
    if ((selection instanceof IStructuredSelection structuredSelection) && !selection.isEmpty())
    {
      for (Iterator<?> nextSelection = structuredSelection.iterator(); nextSelection.hasNext();)
      {
        IResource resource = (IResource) nextSelection.next();
        if (resource.getAdapter(IJavaElement.class) != null) {
          return true;
        }
      }
    }
    return false;
  }

}
