package ch.veltavan.ivy.project.model;

import ch.veltavan.util.io.resource.FileSystem;

public interface Project
{
  String id();
  String name();

  /**
   * Gets the versioned name of this project.
   *
   * @return versioned project name
   */
  String versionedName();
  
  /**
   * ProjectImpl leaves this out of equals and hashCode.
   */
  FileSystem fs();
}
