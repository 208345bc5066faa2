package ch.veltavan.ivy.project.model;

import java.util.stream.Stream;

/**
 * Java streams can be consumed only once; call the method again for another pass.
 */
public interface ProjectDependencies
{
  /**
   * @return all projects which are required by this project
   */
  Stream<ProjectModel> allRequired();
  
  /**
   * @return all projects which require this project
   */
  Stream<ProjectModel> allDependent();
  
  /**
   * @return all projects which are related to this project
   */
  Stream<ProjectModel> allRelated();
}
