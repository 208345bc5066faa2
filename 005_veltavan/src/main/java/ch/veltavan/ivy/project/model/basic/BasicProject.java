/*
 * Models a project as a fixed id, name, root path and dependencies. The constructor is
 * package-private, so callers obtain instances through the builder that create() returns. The only
 * mutable state is the file system, which is built from the path when fs() first runs.
 */
package ch.veltavan.ivy.project.model.basic;

import ch.veltavan.ivy.project.model.ProjectDependencies;
import ch.veltavan.ivy.project.model.ProjectFileSystem;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.nio.file.Path;

/**
 * A project given by its root path (a directory or an .iar file) and its dependencies. The file
 * system is opened on first use.
 */
public class BasicProject implements ProjectModel
{
  private final String id;
  private final String name;
  private final Path path;
  private final ProjectDependencies dependencies;
  /**
   * Null until fs() first runs. It is guarded by this object's monitor.
   */
  private ProjectFileSystem fs;

  BasicProject(String id, String name, Path path, ProjectDependencies dependencies)
  {
    this.id = id;
    this.name = name;
    this.path = path;
    this.dependencies = dependencies;
  }

  public static BasicProjectBuilder create()
  {
    return new BasicProjectBuilder();
  }

  @Override
  public String id()
  {
    return id;
  }

  @Override
  public String name()
  {
    return name;
  }

  /**
   * Synchronized so that concurrent first calls create a single file system, which every later
   * caller then shares.
   */
  @Override
  public synchronized ProjectFileSystem fs()
  {
    if (fs == null)
    {
      fs = BasicProjectFileSystem.of(path);
    }
    return fs;
  }

  @Override
  public ProjectDependencies debs()
  {
    return dependencies;
  }

  @Override
  public String toString()
  {
    return "project " + name + " [" + path + "]";
  }
}
