package ch.veltavan.swt;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Helpers for JFace selections, which may be <code>null</code> or not structured.
 */
public final class SwtSelectionUtil
{
  private SwtSelectionUtil()
  {
  }

  /**
   * @return the first selected element, or <code>null</code> if the selection is empty or not
   *         structured
   */
  @SuppressWarnings("unchecked")
  public static <T> T getFirstElement(ISelection selection)
  {
    return (T) getStructuredSelection(selection).getFirstElement();
  }

  /**
   * @return the selection if it is structured, else an empty structured selection
   */
  public static IStructuredSelection getStructuredSelection(ISelection selection)
  {
    if (selection instanceof IStructuredSelection structured)
    {
      return structured;
    }
    return StructuredSelection.EMPTY;
  }

  public static boolean isStructuredSelection(ISelection selection)
  {
    return selection instanceof IStructuredSelection;
  }

  /**
   * @return whether exactly one element is selected
   */
  public static boolean containsOneElement(ISelection selection)
  {
    return getStructuredSelection(selection).size() == 1;
  }

  /**
   * @return the selected elements; empty if the selection is empty or not structured
   */
  public static List<?> getSelectedElements(ISelection selection)
  {
    return getStructuredSelection(selection).toList();
  }

  /**
   * @return whether the selection is <code>null</code> or empty
   */
  public static boolean isEmpty(ISelection selection)
  {
    return selection == null || selection.isEmpty();
  }
}
