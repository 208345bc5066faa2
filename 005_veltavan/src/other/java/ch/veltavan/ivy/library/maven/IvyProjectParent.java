/*
 * Each call to get returns a new Maven Parent with fixed coordinates, which createFromLibrary sets
 * on generated POMs.
 */
package ch.veltavan.ivy.library.maven;

import org.apache.maven.model.Parent;

/**
 * Adds the Axon.ivy project parent to each project
 */
@SuppressWarnings("javadoc")
public interface IvyProjectParent
{
  String GROUP_ID = "com.axonivy.ivy.api";
  String ARTIFACT_ID = "ivy-project-parent";
  String RELATIVE_PATH = "";
  String VERSION = "14.0.0-SNAPSHOT";

  public static Parent get()
  {
    Parent parent = new Parent();
    parent.setGroupId(GROUP_ID);
    parent.setArtifactId(ARTIFACT_ID);
    parent.setVersion(VERSION);
    // An empty relative path stops Maven from looking for the parent POM in the parent directory.
    parent.setRelativePath(RELATIVE_PATH);
    return parent;
  }
}
