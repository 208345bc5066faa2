package ch.veltavan.ivy.project.model;

/**
 * Models are compared with equals; for ProjectModelImpl that means instance identity.
 */
public interface ProjectModel 
{
  /**
   * @return the id of this Ivy project
   */
  String id();
  
  /**
   * @return the name of this Ivy project
   */
  String name();
  
  /**
   * @return the project file system of this Ivy project
   */
  ProjectFileSystem fs();

  /**
   * @return the Ivy dependencies of this project
   */
  ProjectDependencies debs();
}
