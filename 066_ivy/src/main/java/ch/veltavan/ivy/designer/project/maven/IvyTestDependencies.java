/*
 * Creates Maven dependency entries for the Ivy unit and web test APIs, each with test scope and
 * with no version set on the dependency.
 */
package ch.veltavan.ivy.designer.project.maven;

import org.apache.maven.model.Dependency;

class IvyTestDependencies {

  static Dependency unitTester() {
    return ivyTestDep("com.axonivy.ivy.api.test", "ivy-test-api");
  }

  static Dependency webTester() {
    return ivyTestDep("com.axonivy.ivy.api.test", "ivy-web-test-api");
  }

  static Dependency ivyTestDep(String groupId, String artifactId) {
    var dep = new Dependency();
    dep.setGroupId(groupId);
    dep.setArtifactId(artifactId);
    dep.setScope("test");
    return dep;
  }
}
