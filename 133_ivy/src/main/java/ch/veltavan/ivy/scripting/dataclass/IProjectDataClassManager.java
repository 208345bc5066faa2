package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.internal.di.ProjectDataClassManagerProvider;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.util.io.resource.Resource;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Allows to get and manipulate data classes {@link IDataClass} of a single project.
 *
 */
@ProvidedBy(ProjectDataClassManagerProvider.class)
public interface IProjectDataClassManager extends IProjectResourceDataModel<IDataClass> {
  /**
   * Property key to ask a {@link Project} for the defined default namespace.
   */
  String KEY_PROJECT_DEFAULT_NAMESPACE =
          new QualifiedName("ch.veltavan.ivy.designer.preferences.DataClassPreferencePage", "DEFAULT_NAMESPACE") //$NON-NLS-1$ //$NON-NLS-2$
          .toString();

  /**
   * Property key to ask a {@link Project} for the defined default data class.
   */
  String KEY_PROJECT_DEFAULT_DATACLASS =
          new QualifiedName("ch.veltavan.ivy.designer.preferences.DataClassPreferencePage", "DEFAULT_DATACLASS") //$NON-NLS-1$ //$NON-NLS-2$
          .toString();

  /**
   * Returns the default package under which newly created Data Classes should be
   * stored.
   * This is defined by the {@link #KEY_PROJECT_DEFAULT_NAMESPACE} property of the project.
   *
   * @return the default namespace
   */
  String getDefaultNamespace();

  /**
   * Returns the fully qualified name of the default data class of new processes.
   */
  default String getDefaultDataClassName() {
    return getDefaultNamespace() + "." + IDataClass.DATACLASS_DEFAULT_SIMPLE_NAME;
  }

  /**
   * Resolves the data class stored at the given resource path.
   */
  IDataClass getDataClass(String dataClassResourcePath);

  /**
   * Resolves the data class backed by the given workspace resource.
   */
  IDataClass getDataClass(IResource eclipseResource);

  IDataClass getDataClass(Resource resource);

  /**
   * Looks up a data class by its class name rather than by its resource path.
   */
  IDataClass findDataClass(String className);

  /**
   * As a Set, the result holds each data class at most once.
   */
  Set<IDataClass> getDataClasses();

  /**
   * Creates a new normal DataClass.
   *
   * @param dataClassResourcePath the path where the class should be created
   * @return the newly created {@link IDataClass}
   * @see #getDefaultNamespace()
   * @see #createEntityClass(String)
   */
  IDataClass createDataClass(String dataClassResourcePath);

  /**
   * Creates a new Entity Class.
   *
   * @param dataClassResourcePath the path where the class should be created
   * @return the newly created {@link IEntityClass}
   * @see #getDefaultNamespace()
   */
  IEntityClass createEntityClass(String dataClassResourcePath);

  /**
   * All known data class names.
   *
   * @return names of the data classes
   */
  List<String> getDataClassNames();

  /**
   * Returns an instance of the IvyScript engine for this project.
   *
   * @return ivy script engine of the project
   */
  IIvyScriptEngine getIvyScriptEngine();

  /**
   * Returns an instance of the IvyScript class repository for this project.
   *
   * @return ivy script class repository of the project
   */
  IIvyScriptClassRepository getIvyScriptClassRepository();

  /**
   * Returns an instance of the IvyScript function repository for this project.
   *
   * @return ivy script function repository of the project
   */
  IIvyScriptFunctionRepository getIvyScriptFunctionRepository();

  /**
   * Get the data class manager from a {@link Project}
   *
   * @param project where the {@link IProjectDataClassManager} should be obtained
   * @return the data class manager of the specified project
   */
  static IProjectDataClassManager of(Project project) {
    // The global manager's model for a project must be of this type, or this throws a
    // ClassCastException.
    return IDataClassManager.instance().getProjectDataModelFor(project);
  }
}
