package ch.veltavan.ivy.library.maven;

import org.apache.maven.model.Dependency;

/**
 * The Maven test scoped dependency to the ivy web test API.
 */
public interface IvyWebTestApiDependency
{
  public String GROUP_ID = "com.axonivy.ivy.api.test";
  public String ARTIFACT_ID = "ivy-web-test-api";
  
  /**
   * Uses the same test-scoped construction as the test API, under the same group with a different
   * artifact.
   */
  static Dependency get()
  {
    return IvyTestApiDependency.createTestDependency(GROUP_ID, ARTIFACT_ID);
  }
}
