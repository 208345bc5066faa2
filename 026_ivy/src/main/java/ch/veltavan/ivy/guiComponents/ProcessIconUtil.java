/*
 * Picks the 16-pixel icon for a process kind from a generic icon factory, so one lookup serves any
 * image type I.
 */
package ch.veltavan.ivy.guiComponents;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.ivy.process.model.ProcessKind;

public class ProcessIconUtil
{

  public static <I> I getIcon(ProcessKind kind, AbstractIconFactory<I> factory)
  {
    if (kind == null)
    {
      // A missing kind yields no icon instead of an exception.
      return null;
    }
    // This check runs before the switch, so every user dialog kind shares one icon and never
    // reaches the default branch.
    if (ProcessKind.getUserDialogKinds().contains(kind))
    {
      return factory.getIvyUserDialog16();
    }
    switch (kind)
    {
      case NORMAL:
        return factory.getIvyProcess16();
      case WEB_SERVICE:
        return factory.getIvyWebServiceProcess16();
      case CALLABLE_SUB:
        return factory.getIvyCallableProcess16();
      default:
        // Any kind not named here, and not a user dialog kind, throws.
        throw new IllegalStateException("Unknown Process Kind: " + kind.toString());
    }
  }

  public static <I> I getCreateIcon(AbstractIconFactory<I> factory)
  {
    return factory.getIvyProcessNew16();
  }
}
