package ch.veltavan.ivy.library.maven;

/**
 * The Maven coordinates of the axon.ivy web testing framework.
 */
public interface WebTesterDependency
{
  /**
   * Group and artifact only; no version or scope is fixed here.
   */
  public String GROUP_ID = "com.axonivy.ivy.webtest";
  public String ARTIFACT_ID = "web-tester";
}
