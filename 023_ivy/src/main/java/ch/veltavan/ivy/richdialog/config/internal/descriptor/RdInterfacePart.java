package ch.veltavan.ivy.richdialog.config.internal.descriptor;

/** Abstract implementation for parts of a rich dialog descriptor interface. */
abstract class RdInterfacePart
{
  /** Descriptor to acess and to change the descriptor (shared by all interface parts), can be null. */
  private IRichDialogDescriptorChanger fDescriptorChanger;

  /**
   * Constructor with a descriptor.
   * @param _descriptorChanger Descriptor to access and to change the descriptor (shared by all interface parts), can be null for a read only part.
   */
  protected RdInterfacePart(IRichDialogDescriptorChanger _descriptorChanger)
  {
    super();
    fDescriptorChanger = _descriptorChanger;
  }

  /**
   * @return descriptor used to get access to the descriptor data.
   */
  protected IRichDialogDescriptorChanger getDescriptorChanger()
  {
    return fDescriptorChanger;
  }

  /**
   * Forwards the changed notification to the descriptor changer (if available).
   * @param _source the interface part that has changed
   */
  protected void setChanged(Object _source)
  {
    // A null changer marks a read-only part, so there is no one to notify and the change is
    // silently not reported.
    if (fDescriptorChanger!=null)
    {
      fDescriptorChanger.setChanged(_source);
    }
  }

  /**
   * Throws an UnsupportedOperationException if the interface part is read only.
   * @throws UnsupportedOperationException thrown if the interface part is read only.
   */
  protected void assertWritable() throws UnsupportedOperationException
  {
    if (isReadOnly())
    {
      throw new UnsupportedOperationException("Interface part is read only and cannot be changed");
    }
  }

  /**
   * @return true if the descriptor is marked as read only.
   */
  public boolean isReadOnly()
  {
    // Read-only state is derived only from the absence of a changer; there is no separate flag to
    // keep in sync.
    if (fDescriptorChanger==null)
    {
      return true;
    }
    return false;
  }

}
