package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Answers dependency questions for projects by mapping each one to its process model version. A
 * project without a version has no dependents and no requirements.
 */
public class ProjectDependencyUtil {

  /**
   * Returns whether dependentProject depends on requiredProject.
   * This means that dependentProject requires requiredProject to work properly
   * 
   * @param dependentProject
   * @param requiredProject
   * @return true if dependentProject depends on requiredProject, either directly or indirectly
   */
	public static boolean isDependentProject(IProject dependentProject, IProject requiredProject) {
    // A project always counts as depending on itself. This check runs before any version lookup,
    // so it holds even for projects that have no version.
    if (dependentProject.equals(requiredProject)) {
      return true;
    }

    IProcessModelVersion dependentPmv = ApplicationConfigurationManagerNavigationUtil
            .getProcessModelVersion(dependentProject);

    // May be null if the required project has no version; it is passed to contains unchanged.
    IProcessModelVersion requiredPmv = ApplicationConfigurationManagerNavigationUtil
            .getProcessModelVersion(requiredProject);

    if (dependentPmv == null) {
      return false;
    }

    // The REQUIRED relation covers indirect requirements too, so a chain A→B→C makes A depend on
    // C.
    return dependentPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED)
            .contains(requiredPmv);
  }

  /**
   * Returns a set of projects which depend on requiredProject.
   * 
   * Required projects are mapped to IProcessModelVersions, so output projects need to have an associated IProcessModelVersion
   * to be associated with the input.
   * 
   * @param requiredProject
   * @return a set of projects which depend on requiredProject
   */
  public static Set<IProject> getDependentProjects(IProject requiredProject) {
    // LinkedHashSet keeps library order and drops a project that appears more than once.
    Set<IProject> dependentProjects = new LinkedHashSet<>();

    IProcessModelVersion processModelVersion = ApplicationConfigurationManagerNavigationUtil
            .getProcessModelVersion(requiredProject);

    if (processModelVersion == null) {
      // This immutable empty set differs from the mutable sets returned on the other paths, so
      // callers must not modify the result.
      return Collections.emptySet();
    }

    ILibrary requiredLib = processModelVersion.getLibrary();
    if (requiredLib != null) {
      for (ILibrary lib : requiredLib.getDependentLibraries()) {
        // Every dependent library must have a process model version, or this dereference throws
        // NullPointerException.
        dependentProjects.add(lib.getProcessModelVersion().getProject());
      }
      return dependentProjects;
    }
    return dependentProjects;
  }
  
  /**
   * Recursively returns a set of projects which depend on requiredProject.
   * 
   * Required projects are mapped to IProcessModelVersions, so output projects need to have an associated IProcessModelVersion
   * to be associated with the input.
   * 
   * @param requiredProject
   * @return a set of projects which depend on requiredProject
   */
  public static Set<IProject> getAllDependentProjects(IProject requiredProject) {
    Set<IProject> dependentProjects = new LinkedHashSet<>();

    IProcessModelVersion processModelVersion = ApplicationConfigurationManagerNavigationUtil
            .getProcessModelVersion(requiredProject);

    if (processModelVersion == null)
    {
      return Collections.emptySet();
    }
    
    ILibrary requiredLib = processModelVersion.getLibrary();
    if (requiredLib != null) {
      // Unlike getDependentProjects, this also includes indirect dependents.
      for (ILibrary lib : requiredLib.getAllDependentLibraries()) {
        dependentProjects.add(lib.getProcessModelVersion().getProject());
      }
      return dependentProjects;
    }
    return dependentProjects;
  }

  /**
   * Returns a set of projects which are a direct dependency of dependentProject.
   * 
   * @param dependentProject
   * @return a set of projects which are a dependency of dependentProject
   */
  public static Set<IProject> getRequiredProjects(IProject dependentProject) {
    Set<IProject> requiredProjects = new LinkedHashSet<>();

    IProcessModelVersion processModelVersion = ApplicationConfigurationManagerNavigationUtil
            .getProcessModelVersion(dependentProject);

    if (processModelVersion == null)
    {
      return Collections.emptySet();
    }

    ILibrary dependentLibrary = processModelVersion.getLibrary();
    if (dependentLibrary != null) {
      // Returns direct requirements only; getAllRequiredProjects follows the whole chain.
      for (ILibrary lib : dependentLibrary.getRequiredLibraries()) {
        requiredProjects.add(lib.getProcessModelVersion().getProject());
      }
      return requiredProjects;
    }
    return requiredProjects;
  }

  /**
   * Recursively returns a set of projects which are a dependency of dependentProject.
   * 
   * Required projects are mapped to IProcessModelVersions, so output projects need to have an associated IProcessModelVersion
   * to be associated with the input.
   * 
   * @param dependentProject
   * @return a set of projects which are a dependency of dependentProject
   */
  public static Set<IProject> getAllRequiredProjects(IProject dependentProject) {
    Set<IProject> requiredProjects = new LinkedHashSet<>();

    IProcessModelVersion dependentPmv = ApplicationConfigurationManagerNavigationUtil
            .getProcessModelVersion(dependentProject);

    if (dependentPmv == null) {
      return Collections.emptySet();
    }

    // This goes through version relations instead of libraries, so it still works when getLibrary
    // returns null.
    for(IProcessModelVersion pmv : dependentPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED)) {
    	requiredProjects.add(pmv.getProject());
    }

    return requiredProjects;
  }
}
