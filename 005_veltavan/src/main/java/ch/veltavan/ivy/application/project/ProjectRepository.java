/*
 * Gives access to persisted projects, across all applications or for one application id. Lookups
 * go by numeric id or by ProjectKey. It also creates projects from an application, name and
 * directory, deletes them by id, and registers persistency listeners.
 */
package ch.veltavan.ivy.application.project;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.impl.ProjectRepositoryImpl;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;

import com.google.inject.ImplementedBy;

import java.nio.file.Path;
import java.util.stream.Stream;

@ImplementedBy(ProjectRepositoryImpl.class)
public interface ProjectRepository
{

  Stream<Project> all();

  Stream<Project> allByAppId(long applicationId);

  Project findById(long id);

  Project findByKey(ProjectKey key);

  long count();

  Project create(Application app, String projectName, Path projectDir);

  void delete(long id);

  void register(IClassPersistencyServiceListener listener);

  void unregister(IClassPersistencyServiceListener listener);

  public static ProjectRepository instance()
  {
    return DI.get(ProjectRepository.class);
  }
}
