/*
 * Splits a list around an anchor element and returns subList views backed by the input; for
 * example, [a,b,c] with anchor b gives [a] and [c].
 */
package ch.veltavan.ivy.designer.webeditor.helpers;

import java.util.ArrayList;
import java.util.List;

public final class ListHelper {

  private ListHelper() {
    
  }
  
  public static <E> List<E> getElementsBefore(List<E> list, E anchorElement) {
    int indexOfAnchor = list.indexOf(anchorElement);
    // For a missing anchor, indexOf gives -1, which is clamped to 0, so the result is empty.
    return list.subList(0, Math.max(0, indexOfAnchor));
  }

  public static <E> List<E> getElementsAfter(List<E> list, E anchorElement) {
    int indexOfAnchor = list.indexOf(anchorElement);
    if (indexOfAnchor < 0) {
      return new ArrayList<>();
    }
    return list.subList(indexOfAnchor + 1, list.size());
  }

}
