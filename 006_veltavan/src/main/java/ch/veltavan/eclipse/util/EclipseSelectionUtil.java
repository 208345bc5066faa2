/*
 * Reads JFace selections, mostly by handing off to SwtSelectionUtil, and adds checks that turn
 * selected elements into IResource values. An element counts as a resource when it is an IResource
 * or an IAdaptable whose adapter for IResource is non-null. getFirstResource, containsOneResource
 * and getSelectedResources all rely on the private getResource for this.
 */
package ch.veltavan.eclipse.util;

import ch.veltavan.swt.SwtSelectionUtil;

import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EclipseSelectionUtil
{
  public static <T> T getFirstElement(ISelection selection)
  {
    return SwtSelectionUtil.<T>getFirstElement(selection);
  }

  public static IResource getFirstResource(ISelection selection)
  {
    return getResource(getFirstElement(selection));
  }

  /**
   * An IResource is returned as is before any adapter lookup. Null, or an element that neither is
   * nor adapts to IResource, gives null.
   */
  private static IResource getResource(Object element)
  {
    if (element instanceof IResource resource)
    {
      return resource;
    }
    if (element instanceof IAdaptable adapt)
    {
      return adapt.getAdapter(IResource.class);
    }
    return null;
  }

  public static IStructuredSelection getStructuredSelection(ISelection selection)
  {
    return SwtSelectionUtil.getStructuredSelection(selection);
  }

  public static boolean isStructuredSelection(ISelection selection)
  {
    return SwtSelectionUtil.isStructuredSelection(selection);
  }

  public static boolean containsOneElement(ISelection selection)
  {
    return SwtSelectionUtil.containsOneElement(selection);
  }

  /**
   * True only when containsOneElement holds and that single element resolves to a resource. A lone
   * element without a resource adapter gives false.
   */
  public static boolean containsOneResource(ISelection selection)
  {
    if (containsOneElement(selection) &&
        getFirstResource(selection) != null)
    {
      return true;
    }
    return false;
  }

  public static List<?> getSelectedElements(ISelection selection)
  {
    return SwtSelectionUtil.getSelectedElements(selection);
  }

  /**
   * The selected elements that are resources or adapt to one; the others are left out.
   */
  public static List<IResource> getSelectedResources(ISelection selection)
  {
    return getSelectedElements(selection).stream()
            .map(EclipseSelectionUtil::getResource)
            .filter(Objects::nonNull)
            .toList();
  }

  public static boolean isEmpty(ISelection selection)
  {
    return SwtSelectionUtil.isEmpty(selection);
  }

  public static boolean isMultiSelection(ISelection selection)
  {
    // A non-structured selection, including null, never counts as a multi selection, and the size
    // must exceed one.
    if (selection instanceof IStructuredSelection &&
        ((IStructuredSelection)selection).size() > 1)
    {
      return true;
    }
    return false;
  }
}
