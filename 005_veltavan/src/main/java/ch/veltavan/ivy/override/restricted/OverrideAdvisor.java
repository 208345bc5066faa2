package ch.veltavan.ivy.override.restricted;

/**
 * Tells the lookups of processes and dialogs whether they apply the overrides of the projects.
 */
public final class OverrideAdvisor {

  private OverrideAdvisor() {
  }

  /**
   * @return true: lookups replace an overridden component by the component that overrides it
   */
  public static boolean considerOverriding() {
    return true;
  }
}
