package ch.veltavan.ivy.library.maven;

/**
 * The Maven coordinates of the axon.ivy unit testing framework.
 */
public interface UnitTesterDependency
{
  /**
   * Group and artifact only; no version or scope is fixed here.
   */
  public String GROUP_ID = "com.axonivy.ivy.test";
  public String ARTIFACT_ID = "unit-tester";
}
