/*
 * Turns Eclipse change notifications into class loader repository updates on the manager. Java
 * model deltas are walked for classpath-related flags and workspace deltas for project description
 * changes; the affected projects are gathered into a set so each is handled once. Only projects
 * that already have a cached configuration are updated, and a persistence error on one project is
 * logged without stopping the others.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElementDelta;

public final class JavaElementChangedListener implements IElementChangedListener, IResourceChangeListener {

  private final static Logger LOGGER = Logger.getPackageLogger(JavaElementChangedListener.class);

  private final JavaConfigurationManager manager;

  public JavaElementChangedListener(JavaConfigurationManager manager) {
    this.manager = manager;
  }

  @Override
  public void elementChanged(final ElementChangedEvent event) {
    final Set<IProject> changedProjects = new HashSet<>();

    checkClassPathChanges(event.getDelta(), changedProjects);

    updateClassLoaderRepositories(changedProjects);
  }

  private static void checkClassPathChanges(IJavaElementDelta delta, Set<IProject> projects) {
    int flags = delta.getFlags();
    // Any one of the four classpath flags marks the delta's project, e.g. a delta carrying only
    // F_ADDED_TO_CLASSPATH is enough.
    if ((flags & IJavaElementDelta.F_ARCHIVE_CONTENT_CHANGED) > 0 || (flags & IJavaElementDelta.F_CLASSPATH_CHANGED) > 0 || (flags & IJavaElementDelta.F_ADDED_TO_CLASSPATH) > 0 || (flags & IJavaElementDelta.F_REMOVED_FROM_CLASSPATH) > 0) {
      IProject project = delta.getElement().getJavaProject().getProject();
      if (project != null && !projects.contains(project)) {
        projects.add(project);
      }
    }
    // Recursion visits every affected child, so flags on nested elements such as package fragment
    // roots are found.
    for (IJavaElementDelta childDelta : delta.getAffectedChildren()) {
      checkClassPathChanges(childDelta, projects);
    }
  }

  /**
   * A PersistencyException is caught per project, so one failing project does not block updates of
   * the rest.
   */
  private void updateClassLoaderRepositories(Set<IProject> changedProjects) {
    for (IProject project : changedProjects) {
      try {
        JavaConfiguration configuration = manager.getCachedJavaConfiguration(project);
        if (configuration != null) {
          configuration.updateClassLoaderRepositories();
        }
      }
      catch (PersistencyException ex) {
        LOGGER.error("Could not update class loader repository", ex);
      }
    }
  }

  @Override
  public void resourceChanged(IResourceChangeEvent event) {
    // Only POST_CHANGE events are handled, matching the event type the manager registers for.
    if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
      return;
    }

    Set<IProject> changedProjects = new HashSet<>();
    checkProjectDescriptionChanges(event.getDelta(), changedProjects);

    updateClassLoaderRepositories(changedProjects);
  }

  private static void checkProjectDescriptionChanges(IResourceDelta delta, Set<IProject> changedProjects) {
    // Descent stops at project level: a project delta is taken only with the DESCRIPTION flag, and
    // its children are never visited.
    if (delta.getResource().getType() == IResource.PROJECT) {
      // Currently only project description update is handled here. This is what happens when a project is added to
      // or removed from the list of referenced projects.
      if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0) {
        changedProjects.add((IProject)delta.getResource());
      }
      return;
    }
    for (IResourceDelta childDelta : delta.getAffectedChildren()) {
      checkProjectDescriptionChanges(childDelta, changedProjects);
    }
  }
}
