package ch.veltavan.ivy.richdialog.config.iface;

import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.IRichDialogDescriptorChanger;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.RdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.RdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.RdMethodDesc;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.UnlinkedRichDialogDescriptorChanger;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.AcceptedBroadcast;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.FiredEvent;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.InterfaceMethod;

/**
 * Creates method, fired-event and accepted-broadcast descriptors. Unlinked ones are backed by one
 * shared unlinked changer; linked ones are produced by adding them to a rich dialog descriptor.
 */
public class RdInterfacePartFactory
{
  /**
   * Shared by every unlinked descriptor this class creates and built once when the class loads.
   */
  private static final IRichDialogDescriptorChanger UNLINKED_CHANGER = new UnlinkedRichDialogDescriptorChanger();

  /**
   * @param isStartMethod indicates if it should be a start method or not
   * @return a new unlinked {@link IRdMethodDesc} instance
   */
  public static IRdMethodDesc createUnlinkedRdMethodDesc(boolean isStartMethod)
  {
    return createUnlinkedRdMethodDesc(null, isStartMethod);
  }

  /**
   * @param methodDesc data to copy into the new instance, may be {@code null}
   * @param isStartMethod indicates if it should be a start method or not
   * @return a new unlinked {@link IRdMethodDesc} instance
   */
  public static IRdMethodDesc createUnlinkedRdMethodDesc(IRdMethodDesc methodDesc,
          boolean isStartMethod)
  {
    InterfaceMethod data = new InterfaceMethod();
    // Name and description start as empty strings, so an unlinked method created without a source
    // never holds null for them.
    data.setName("");
    data.setDescription("");
    IRdMethodDesc unlinked = RdMethodDesc.create(UNLINKED_CHANGER, data,
            isStartMethod);
    if (methodDesc != null)
    {
      // The copy happens after wrapping, so the values go through the unlinked descriptor's
      // setters.
      copyData(unlinked, methodDesc);
    }
    return unlinked;
  }

  public static IRdMethodDesc createLinkedRdMethodDesc(
          IRichDialogDescriptor richDialogDescriptor, IRdMethodDesc methodDesc)
  {
    // The descriptor itself does the linking; the result is whatever addMethod returns, and the
    // flag passed is always true.
    return richDialogDescriptor.addMethod(methodDesc, true);
  }

  /**
   * Copies name, description and both parameter lists. The start-method flag is not copied and
   * stays as it was fixed when dst was created.
   */
  public static void copyData(IRdMethodDesc dst, IRdMethodDesc src)
  {
    // Assertions run only with -ea. Without them a null argument fails with a NullPointerException
    // at the first call on it.
    assert dst != null : "Parameter dst must not be null";
    assert src != null : "Parameter src must not be null";
    dst.setName(src.getName());
    dst.setDescription(src.getDescription());
    // Existing output parameters of dst are removed first, so dst ends up with exactly src's list
    // in src's order instead of a merge. The same parameter description objects from src are
    // handed to addOutputParameter.
    for (IRdMethodParameterDesc desc : dst.getOutputParameterDescriptions())
    {
      dst.removeOutputParameter(desc);
    }
    for (IRdMethodParameterDesc desc : src.getOutputParameterDescriptions())
    {
      dst.addOutputParameter(desc);
    }
    // Input parameters are replaced in the same way as the outputs.
    for (IRdMethodParameterDesc desc : dst.getInputParameterDescriptions())
    {
      dst.removeInputParameter(desc);
    }
    for (IRdMethodParameterDesc desc : src.getInputParameterDescriptions())
    {
      dst.addInputParameter(desc);
    }
  }

  public static IRdFiredEventDesc createUnlinkedRdFiredEventDesc()
  {
    return createUnlinkedRdFiredEventDesc(null);
  }

  public static IRdFiredEventDesc createUnlinkedRdFiredEventDesc(
          IRdFiredEventDesc eventDesc)
  {
    FiredEvent data = new FiredEvent();
    data.setName("");
    data.setDescription("");
    IRdFiredEventDesc unlinked = RdFiredEventDesc.create(UNLINKED_CHANGER,
            data);
    if (eventDesc != null)
    {
      copyData(unlinked, eventDesc);
    }
    return unlinked;
  }

  public static IRdFiredEventDesc createLinkedRdFiredEventDesc(
          IRichDialogDescriptor richDialogDescriptor, IRdFiredEventDesc e)
  {
    return richDialogDescriptor.addFiredEvent(e, true);
  }

  /**
   * Copies the data of a {@link IRdFiredEventDesc}.
   * <p>
   * Note that the linkage to the parent descriptor isn't copied!
   *
   * @param dst destination {@link IRdFiredEventDesc}. Should be an unlinked descriptor
   * @param src source {@link IRdFiredEventDesc}.
   * @see #createUnlinkedRdFiredEventDesc
   */
  public static void copyData(IRdFiredEventDesc dst, IRdFiredEventDesc src)
  {
    assert dst != null : "Parameter dst must not be null";
    assert src != null : "Parameter src must not be null";
    dst.setName(src.getName());
    dst.setDescription(src.getDescription());
    // Fired events also copy the broadcast scope; the accepted-broadcast copy below has no such
    // step.
    dst.setBroadcastScope(src.getBroadcastScope());
    dst.setParameter(src.getParameter());
  }

  public static IRdAcceptedBroadcastEventDesc createUnlinkedRdAcceptedBroadcastEventDesc()
  {
    return createUnlinkedRdAcceptedBroadcastEventDesc(null);
  }

  public static IRdAcceptedBroadcastEventDesc createUnlinkedRdAcceptedBroadcastEventDesc(
          IRdAcceptedBroadcastEventDesc broadcastDesc)
  {
    AcceptedBroadcast data = new AcceptedBroadcast();
    data.setName("");
    data.setDescription("");
    IRdAcceptedBroadcastEventDesc unlinked = RdAcceptedBroadcastEventDesc
            .create(UNLINKED_CHANGER, data);
    if (broadcastDesc != null)
    {
      copyData(unlinked, broadcastDesc);
    }
    return unlinked;
  }

  public static IRdAcceptedBroadcastEventDesc createLinkedRdAcceptedBroadcastEventDesc(
          IRichDialogDescriptor richDialogDescriptor, IRdAcceptedBroadcastEventDesc e)
  {
    return richDialogDescriptor.addAcceptedBroadcastEvent(e, true);
  }

  /**
   * Copies the data of a {@link IRdAcceptedBroadcastEventDesc}.
   * <p>
   * Note that the linkage to the parent descriptor isn't copied!
   *
   * @param dst destination {@link IRdAcceptedBroadcastEventDesc}. Should be an
   *        unlinked descriptor
   * @param src source {@link IRdAcceptedBroadcastEventDesc}.
   * @see #createUnlinkedRdAcceptedBroadcastEventDesc
   */
  public static void copyData(IRdAcceptedBroadcastEventDesc dst,
          IRdAcceptedBroadcastEventDesc src)
  {
    assert dst != null : "Parameter dst must not be null";
    assert src != null : "Parameter src must not be null";
    dst.setName(src.getName());
    dst.setDescription(src.getDescription());
    dst.setParameter(src.getParameter());
  }
}
