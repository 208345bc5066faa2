/*
 * Base for editable interface parts, holding the optional descriptor changer. setChanged notifies
 * it when it is present. assertWritable guards mutators.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

abstract class UserDialogInterfacePart {
  private final IDialogDescriptorChanger fDescriptorChanger;

  protected UserDialogInterfacePart(IDialogDescriptorChanger descriptorChanger) {
    fDescriptorChanger = descriptorChanger;
  }

  protected IDialogDescriptorChanger getDescriptorChanger() {
    return fDescriptorChanger;
  }

  protected void setChanged(Object changedObject) {
    if (fDescriptorChanger != null) {
      fDescriptorChanger.setChanged(changedObject);
    }
  }

  protected void assertWritable() {
    if (isReadOnly()) {
      throw new UnsupportedOperationException("Interface part is read only and cannot be changed");
    }
  }

  /**
   * An instance is read-only exactly when it has no changer; assertWritable then throws
   * UnsupportedOperationException.
   */
  public boolean isReadOnly() {
    if (fDescriptorChanger == null) {
      return true;
    }
    return false;
  }
}
