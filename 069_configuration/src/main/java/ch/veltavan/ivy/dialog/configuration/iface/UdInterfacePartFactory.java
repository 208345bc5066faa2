/*
 * Builds method descriptors that are not linked to a dialog, starting each from a new interface
 * method with an empty name. The start-method flag is passed through to the descriptor.
 */
package ch.veltavan.ivy.dialog.configuration.iface;

import ch.veltavan.ivy.dialog.configuration.internal.descriptor.IDialogDescriptorChanger;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.InterfaceMethod;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.UnlinkedUserDialogDescriptorChanger;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.UserDialogMethodDesc;

public class UdInterfacePartFactory
{

  /**
   * One static changer instance is handed to every descriptor created here.
   */
  private static final IDialogDescriptorChanger UNLINKED_CHANGER = new UnlinkedUserDialogDescriptorChanger();

  public static IUdMethodDesc createUnlinkedRdMethodDesc(boolean startMethod)
  {
    InterfaceMethod interfaceMethod = new InterfaceMethod();
    interfaceMethod.setName("");
    return UserDialogMethodDesc.create(UNLINKED_CHANGER, interfaceMethod, startMethod);
  }
}
