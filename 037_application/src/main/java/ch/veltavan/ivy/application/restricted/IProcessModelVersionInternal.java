/*
 * Extends the public PMV type with engine-internal operations such as conversion, preparation,
 * configuration sources and project location. The static of factories turn a ProjectModelDesc, a
 * Project or a public IProcessModelVersion into this type. desc() builds the description that
 * of(ProjectModelDesc) resolves back to an entity.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.project.desc.ProjectModelDesc;
import ch.veltavan.ivy.project.desc.impl.ProjectDescImpl;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.service.restricted.IService;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;

public interface IProcessModelVersionInternal extends IProcessModelVersion
{
  void setNewUpdate(String newUpdate);

  void archiveIfPossible();

  void deprecateIfNecessary();

  void prepare();

  void updateProjectLocation(IProject eclipseProject);

  void setProjectDirectory(String projectDirectory);

  ProcessModelVersionData getData();

  String getProjectHash();

  boolean isReady();

  void refreshProjectStatus();

  void ensureProjectExists();

  boolean canBeConverted();

  void convertProject(Consumer<String> progressCallback);
  
  void convertProject(Runnable callback);

  /**
   * Exposes the store of objects created by dependency injection for this PMV.
   */
  DiScopeObjectStore getDependencyInjectedObjects();

  void refreshAppConfig();

  List<ConfigSource> configSources();

  IProcessModelVersion toPmv();

  IService getService();

  List<IProcessModelVersion> getRelatedProcessModelVersions(ProcessModelVersionRelation relation);

  IApplicationInternal getApplication();

  int projectVersion();

  /**
   * Create a reference to an PMV entity.
   *
   * @param desc
   */
  static IProcessModelVersionInternal of(ProjectModelDesc desc)
  {
    // The application is only found when its current description equals desc.app(), because
    // IApplicationInternal.of filters on that equality and returns null otherwise.
    IApplicationInternal app = IApplicationInternal.of(desc.app());
    // The PMV is then looked up by the path part of the description within that application.
    return (IProcessModelVersionInternal) app.findProcessModelVersion(desc.path());
  };
  
  default ProjectModelDesc desc()
  {
    // This is the counterpart of of(ProjectModelDesc): it builds the description from the application's
    // description, the name and the version name.
    return ProjectDescImpl.of(getApplication().desc(), getName(), getVersionName());
  }

  static IProcessModelVersionInternal of(Project project)
  {
    // Delegates to the public lookup and casts the result, so a PMV implementation that is not
    // internal raises ClassCastException, while a null result stays null.
    return (IProcessModelVersionInternal) IProcessModelVersion.of(project);
  }

  static IProcessModelVersionInternal of(IProcessModelVersion pmv)
  {
    // A plain cast: null passes through as null, and any other non-internal implementation raises
    // ClassCastException.
    return (IProcessModelVersionInternal) pmv;
  };

  List<String> isDeletable();

  boolean hasRunningCases();

  void processModelVersionChanged();

  IProject getEclipseProject();
}
