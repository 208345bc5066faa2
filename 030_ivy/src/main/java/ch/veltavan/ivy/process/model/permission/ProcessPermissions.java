package ch.veltavan.ivy.process.model.permission;

import ch.veltavan.ivy.model.SimpleValueObject;

/**
 * Represents the permission a user has in a runnable business process
 */
public class ProcessPermissions extends SimpleValueObject<Boolean>
{

  /**
   * The value must not be null, because isViewAllowed unboxes it to a primitive.
   */
  public ProcessPermissions(Boolean value) {
    super(value);
  }

  public boolean isViewAllowed() {
    return getValue();
  }

  /**
   * Returns a new instance and leaves this one unchanged.
   */
  public ProcessPermissions setViewAllowed(boolean viewAllowed) {      
    return new ProcessPermissions(viewAllowed);
  }

}
