/*
 * Checks a changed resource for Java types that are also defined in a project it requires, and
 * records which files the check depends on. validate resolves the resource's open, existing Java
 * project. JavaResourceDeps then walks that project and its required projects transitively and
 * registers each one's pom.xml and .classpath with the result. Next the resource becomes a Java
 * element, and TypesCollector gathers its types. JavaResourceValidate looks each type's fully
 * qualified name up in every directly required project and adds a warning per hit. Progress is
 * split one to nine between the two phases.
 */
package ch.veltavan.ivy.java.validation;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The validator take care to find types that exists in multiple projects
 */
public class MultipleJavaResourceValidator extends AbstractIvyValidator {
  
  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception {
    // Ten work units: one for dependency registration and nine for the type checks. ensureDone in
    // finally completes the monitor even after the early return or an exception.
    SubMonitor progress = MonitorUtil.begin(monitor, "Check for mulitple type definiton", 10);
    try {
      IResource resource = event.getResource();
      IJavaProject project = getJavaProject(resource);
      // Resources outside an open Java project are skipped with neither dependencies nor warnings.
      if (project == null) {
        return;
      }
      new JavaResourceDeps(project).addDependencies(result);
      progress.worked(1);
      // JavaCore.create returns null for a resource it cannot map to a Java element, and
      // validateJavaTypes treats null as nothing to check.
      IJavaElement javaElement = JavaCore.create(resource, project);
      new JavaResourceValidate(javaElement).validateJavaTypes(result);
      progress.worked(9);
    } finally {
      MonitorUtil.ensureDone(progress);
    }
  }

  private static IJavaProject getJavaProject(IResource resource) {
    IProject project = resource.getProject();
    if (project != null && project.exists() && project.isOpen()) {
      IJavaProject javaProject = JavaCore.create(project);
      // exists() is false for the handle of a project that is not a Java project, so such projects
      // also yield null.
      if (javaProject != null && javaProject.exists()) {
        return javaProject;
      }
      return null;
    }
    return null;
  }

  /**
   * Registers the files and required projects the validation of a java project depends on
   */
  private static class JavaResourceDeps {

    private final IJavaProject project;

    private JavaResourceDeps(IJavaProject project) {
      this.project = project;
    }

    private void addDependencies(IvyValidationResult result) {
      addDependencies(result, new HashSet<>());
    }

    private void addDependencies(IvyValidationResult result, Set<IJavaProject> visited) {
      // Set.add returns false for a project already seen, so shared or cyclic requirements are
      // walked once. For example, if A requires B and C, and both require D, then D's files are
      // added only once.
      if (!visited.add(this.project)) {
        return;
      }
      try {
        addLibraryConfigDependency(result);
        addClasspathDependency(result);
        // Required projects that are missing, closed or not Java projects have already been
        // dropped by getRequiredJavaProjects.
        List<IJavaProject> requiredProjects = getRequiredJavaProjects(this.project);
        requiredProjects.stream()
                .map(JavaResourceDeps::new)
                .forEach(dependency -> dependency.addDependencies(result, visited));
      } catch (JavaModelException ex) {
        // Rethrown unchecked, which also lets a failure in a nested project's walk pass out of the
        // forEach lambda.
        throw new IvyRuntimeException(ex);
      }
    }

    /**
     * The validation of a project depends on the changes of the library configuration
     * @param result the validation result to add the dependency to
     */
    private void addLibraryConfigDependency(IvyValidationResult result) {
      // getFile only builds a handle, so the dependency is registered whether or not pom.xml
      // exists.
      IFile libraryConfig = this.project.getProject().getFile("pom.xml");
      result.addDependency(libraryConfig);
    }

    /**
     * The validation of a project depends on the changes of the class path
     * @param result the validation result to add the dependency to
     */
    private void addClasspathDependency(IvyValidationResult result) {
      IFile classpath = this.project.getProject().getFile(".classpath");
      result.addDependency(classpath);
    }

  }

  private static List<IJavaProject> getRequiredJavaProjects(IJavaProject project) throws JavaModelException {
    // getRequiredProjectNames lists only projects required directly on the classpath. Names that
    // do not resolve to an open Java project map to null and are filtered out.
    return Arrays.stream(project.getRequiredProjectNames())
            .map(projectName -> toJavaProject(project, projectName))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  private static IJavaProject toJavaProject(IJavaProject project, String  projectName) {
    IProject requiredProject = project.getProject().getWorkspace().getRoot().getProject(projectName);
    return getJavaProject(requiredProject);
  }

  /**
   * Validate if an java element have types, that are also defined in other required java projects
   */
  private static class JavaResourceValidate {

    /**
     * Types in exactly this package are exempt from the check. The filter compares the full
     * package name, so subpackages are still checked.
     */
    private static final Set<String> ALLOWED_DUPLICATES = Set.of("org.w3._2001.xmlschema");

    private final IJavaElement javaElement;

    public JavaResourceValidate(IJavaElement javaElement) {
      this.javaElement = javaElement;
    }

    private void validateJavaTypes(IvyValidationResult result) throws JavaModelException {
      if (this.javaElement == null) {
        return;
      }

      List<IType> types = TypesCollector.getTypesInJavaElement(this.javaElement).stream()
              .filter(type -> !ALLOWED_DUPLICATES.contains(type.getPackageFragment().getElementName()))
              .toList();
      // With no types left after filtering, the required projects are not computed at all.
      if (types.isEmpty()) {
        return;
      }

      // Only directly required projects are searched here, unlike the transitive walk used for
      // dependencies.
      List<IJavaProject> requiredJavaProjects = getRequiredJavaProjects(this.javaElement.getJavaProject());
      types.forEach(type -> validateJavaType(requiredJavaProjects, type, result));
    }

    private static void validateJavaType(List<IJavaProject> requiredJavaProjects, IType type, IvyValidationResult result) {
      requiredJavaProjects.forEach(project -> validateJavaType(project, type, result));
    }

    private static void validateJavaType(IJavaProject project, IType type, IvyValidationResult result) {
      try {
        String fullQualifiedName = type.getFullyQualifiedName();
        // findType searches the required project's own classpath, so a hit may come from a project
        // or library that it in turn requires.
        IType duplicatedType = project.findType(fullQualifiedName);
        if (duplicatedType != null) {
          String requiredProjectName = project.getProject().getName();
          String projectName = type.getJavaProject().getProject().getName();
          // One warning per type and per required project that contains it; for example, a.B found
          // in two required projects gives two warnings. The placeholders take the type name, the
          // required project and the validated project, in that order.
          result.addValidationWarning("Class {0} exists in project {1} and {2}.", 
                  fullQualifiedName, requiredProjectName, projectName);
        }
      } catch (JavaModelException ex) {
        throw new IvyRuntimeException(ex);
      }
    }

  }

}
