/*
 * Static helpers for refactorings that reach across a project and the projects that depend on it.
 * One helper runs a text search over the "processes" and "src_hd" folders of those projects and
 * returns the matching files. The other finds override definitions that still name an artifact
 * that a delete or move would take out of their reach. Both build their project set the same way:
 * getAllDependentProjects plus the starting project.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.internal.ui.text.FileSearchResult;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

@SuppressWarnings({ "restriction"})
public final class RefactorUtil {

  private static final Logger LOGGER = Logger.getClassLogger(RefactorUtil.class);
  
  public static List<IFile> searchReferencesThroughDependentProjects(Project currentProject, String textToSearchFor, String fileFilter, boolean isRegex) {
    IIvyProject ivyProject = IIvyProject.of(currentProject);
    Set<IIvyProject> ivyProjects;
    try {
      ivyProjects = ivyProject.getAllDependentProjects();
    } catch (PersistencyException ex) {
      // The checked persistence failure is wrapped unchecked, so callers need not handle it.
      throw new IvyRuntimeException("Could not resolve project dependencies", ex);
    }
    // Adds the starting project to the set that getAllDependentProjects returned, which requires
    // that set to be modifiable.
    ivyProjects.add(ivyProject);

    return  searchReferences(ivyProjects, textToSearchFor, fileFilter, isRegex);
  }
  
  public static List<IFile> searchReferences(Set<IIvyProject> ivyProjects, String textToSearchFor, String fileFilter, boolean isRegex) {
    List<IFolder> foldersToSearchIn = new ArrayList<>();
    
    // Each project contributes two folders to the scope, so two projects give four search roots.
    for (IIvyProject ivyProject : ivyProjects) {
      foldersToSearchIn
          .add(ivyProject.getProject().getFolder("processes"));

      foldersToSearchIn
          .add(ivyProject.getProject().getFolder("src_hd"));
    }
    

    IFolder[] inTheseFolders = foldersToSearchIn.toArray(new IFolder[foldersToSearchIn.size()]);
    return searchReferences(textToSearchFor, inTheseFolders, fileFilter, isRegex);
  }
  
 public static List<IFile> searchReferences(String pattern, IContainer[] inTheseFolders, String fileFilter, boolean isRegex) {
    List<IFile> searchResults = new LinkedList<>();
    // The array cast is valid because Java arrays are covariant. A single file-name pattern is
    // used, and false leaves derived resources out of the scope.
    FileTextSearchScope scope = FileTextSearchScope.newSearchScope((IResource[]) inTheseFolders, new String[] { fileFilter }, false);
    // The second boolean makes the match case-insensitive. The query runs synchronously with a
    // NullProgressMonitor, so it reports no progress and cannot be cancelled.
    FileSearchQuery query = new FileSearchQuery(pattern, isRegex, false, scope);
    query.run(new NullProgressMonitor());
    ISearchResult result = query.getSearchResult();
    // A result of any other type yields an empty list; elements that are not files are logged and
    // skipped.
    if (result instanceof FileSearchResult) {
      FileSearchResult fileSearchRes = (FileSearchResult) result;

      for (Object obj : fileSearchRes.getElements()) {
        if (obj instanceof IFile) {
          searchResults.add((IFile)obj);
        } else {
          LOGGER.warn("Found non IFile: {0}", obj);
        }
      }

      return searchResults;
    }
    else {
      return searchResults;
    }
  }
 
  // A null destination means delete, and every dependent project whose overrides name the
  // identifier is reported. Otherwise, a project is reported only if it is neither the destination
  // nor requires it. For example, with source A, dependents B and C, and destination D, where B
  // requires D but C does not, only C's overrides can be reported.
  public static List<IOverrideDefinitions> getBrokenOverrideDefinitions(Project artifactSourceProject, String artifactIdentifier, OverrideType overrideType, IProject artifactDestinationProject) throws ResourceDataModelException {
    List<IOverrideDefinitions> brokenOverrideDefinitions = new ArrayList<>();
    
    IIvyProject sourceIvyProject = IIvyProject.of(artifactSourceProject);
    IIvyProject destinationIvyProject = artifactDestinationProject == null ? null : IIvyProject.of(artifactDestinationProject);
    
    Set<IIvyProject> dependentProjects = sourceIvyProject.getAllDependentProjects();
    dependentProjects.add(sourceIvyProject);
    
    // Set before the loop; for a delete, the visibility check below cannot pass, because no
    // project equals null.
    boolean isDelete = destinationIvyProject == null;
    for (IIvyProject dependentIvyProject : dependentProjects) {    
      
      boolean isVisibleAfterRefactoring = dependentIvyProject.equals(destinationIvyProject) ||
              dependentIvyProject.getAllRequiredProjects().contains(destinationIvyProject);
      
      if (isDelete || !isVisibleAfterRefactoring) {

        IProjectOverrideManager manager = IProjectOverrideManager.of(dependentIvyProject.project());
        IOverrideDefinitions dependentOverrides = manager.getOverrideDefinitions();

        if (dependentOverrides.contains(artifactIdentifier, overrideType)) {
          brokenOverrideDefinitions.add(manager.getOverrideDefinitions());
        }
      }
    }
    
    return brokenOverrideDefinitions;
  }
}
