package ch.veltavan.ivy.library.maven;

import org.apache.maven.model.Dependency;

/**
 * The Maven test scoped dependency to the ivy test API.
 * For the web test API see {@link IvyWebTestApiDependency}.
 */
public interface IvyTestApiDependency
{
  public String GROUP_ID = "com.axonivy.ivy.api.test";
  public String ARTIFACT_ID = "ivy-test-api";
  
  static Dependency get()
  {
    return createTestDependency(GROUP_ID, ARTIFACT_ID);
  }
  
  /**
   * Takes the coordinates from IvyApiDependency.create and narrows the scope to test, which keeps
   * the artifact off the runtime classpath.
   */
  static Dependency createTestDependency(String groupId, String artifactId)
  {
    var dependency = IvyApiDependency.create(groupId, artifactId);
    dependency.setScope("test");
    return dependency;
  }
}
