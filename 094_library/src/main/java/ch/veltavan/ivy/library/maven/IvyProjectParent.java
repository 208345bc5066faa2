/*
 * Defines the default parent coordinates for ivy projects; get returns a new Parent on each call,
 * so callers can change it without affecting other callers.
 */
package ch.veltavan.ivy.library.maven;

import org.apache.maven.model.Parent;

/**
 * The parent used per default by ivy projects
 */
public interface IvyProjectParent
{
  public String GROUP_ID = "com.axonivy.ivy.api";
  public String ARTIFACT_ID = "ivy-project-parent";
  public String RELATIVE_PATH = "";
  public String VERSION =         "13.2.1-SNAPSHOT";
  
  static Parent get()
  {
    Parent parent = new Parent();
    parent.setGroupId(GROUP_ID);
    parent.setArtifactId(ARTIFACT_ID);
    parent.setVersion(VERSION);
    parent.setRelativePath(RELATIVE_PATH);
    return parent;
  }
}
