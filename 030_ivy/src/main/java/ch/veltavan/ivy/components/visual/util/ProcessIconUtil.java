/*
 * Picks the 16-pixel icon for a process kind from a caller-supplied icon factory, generic over the
 * icon type.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.ivy.components.ProcessKind;

public class ProcessIconUtil {

  /**
   * Returns null for a null kind. Both dialog kinds share one icon, and a kind without a case
   * throws IllegalStateException.
   */
  public static <I> I getIcon(ProcessKind processKind, AbstractIconFactory<I> iconFactory) {
    if (processKind == null) {
      return null;
    }

    switch (processKind) {
    case NORMAL:
      return iconFactory.getIvyProcess16();
    case WEB_SERVICE:
      return iconFactory.getIvyWebServiceProcess16();
    case CALLABLE_SUB:
      return iconFactory.getIvyCallableProcess16();
    case RICH_DIALOG:
    case HTML_DIALOG:
      return iconFactory.getIvyRichDialog16();
    }
    throw new IllegalStateException("Unknown Process Kind: " + processKind);
  }

  public static <I> I getCreateIcon(AbstractIconFactory<I> iconFactory) {
    return iconFactory.getIvyProcessNew16();
  }


}
