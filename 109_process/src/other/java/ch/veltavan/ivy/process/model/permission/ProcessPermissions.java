package ch.veltavan.ivy.process.model.permission;

/**
 * <p>Defines the permissions of a process.</p>
 */
public record ProcessPermissions(boolean isViewAllowed) {

  /**
   * Records are immutable, so this returns a new instance.
   */
  public ProcessPermissions setViewAllowed(boolean viewAllowed) {
    return new ProcessPermissions(viewAllowed);
  }

}
