package ch.veltavan.ivy.library.maven;

import org.apache.maven.model.Dependency;

/**
 * The Maven dependency of an ivy project to the ivy API. The engine provides the API at runtime,
 * so it is provided scoped; its version is managed by the {@link IvyProjectParent}.
 * For the test APIs see {@link IvyTestApiDependency} and {@link IvyWebTestApiDependency}.
 */
public interface IvyApiDependency
{
  public String GROUP_ID = IvyProjectParent.GROUP_ID;
  public String ARTIFACT_ID = "ivy-api";

  static Dependency get()
  {
    return create(GROUP_ID, ARTIFACT_ID);
  }

  static Dependency create(String groupId, String artifactId)
  {
    var dependency = new Dependency();
    dependency.setGroupId(groupId);
    dependency.setArtifactId(artifactId);
    dependency.setScope("provided");
    return dependency;
  }
}
