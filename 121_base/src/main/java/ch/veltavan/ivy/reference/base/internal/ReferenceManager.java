/*
 * Process-wide singleton that owns one ProjectReferenceManager per workspace project and persists
 * the managers across sessions. The cache file is read once, lazily, on the first
 * createProjectReference call, and is written whenever the workspace runs its save participants.
 * Workspace change events are routed to the manager of each affected project. Closing or deleting
 * a project resets PROJECT references everywhere and drops that project's manager. The managers
 * Hashtable is shared between these callbacks and callers.
 */
package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;
import ch.veltavan.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Reference manager. Keeps the ivy project-references.
 * 
 */
@SuppressWarnings("restriction")
public class ReferenceManager implements IResourceChangeListener, ISaveParticipant {
  
  private static final Logger LOGGER = Logger.getPackageLogger(ReferenceManager.class);
  /**
   * Created eagerly at class load; the listeners are only registered once startup is called.
   */
  private static ReferenceManager uniqueInstance = new ReferenceManager();
  private final Hashtable<IProject, ProjectReferenceManager> managers = new Hashtable<IProject, ProjectReferenceManager>();
  /**
   * Volatile so that the unsynchronized first check in createProjectReference sees the value
   * written inside the lock.
   */
  private volatile boolean cacheLoaded = false;

  private ReferenceManager() {
    // singleton
  }

  /**
   * A failure to register as a save participant is swallowed, so the manager then works without
   * persisting its cache.
   */
  public void startup() {
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    try {
      ResourcesPlugin.getWorkspace().addSaveParticipant(ReferenceBaseActivator.PLUGIN_ID, this);
    } catch (CoreException e) {
      //ignore
    }
  }

  public void shutdown() {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    ResourcesPlugin.getWorkspace().removeSaveParticipant(ReferenceBaseActivator.PLUGIN_ID);
  }

  public static ReferenceManager getInstance() {
    return uniqueInstance;
  }
  
  /**
   * Double-checked load: the cache is read at most once even when several threads call at the same
   * time, and before any manager is created, so restored managers are reused. The flag is set even
   * when loading failed, since loadReferenceCache only logs errors.
   */
  public ProjectReference createProjectReference(IIvyProject ivyProject) {
    if (!cacheLoaded) {
      synchronized(this) {
        if (!cacheLoaded) {
          loadReferenceCache();
          cacheLoaded = true;
        }
      }
    }
    ProjectReferenceManager manager = createProjectReferenceManager(ivyProject);
    return manager.getProjectReference();
  }

  /**
   * Reuses the manager keyed by the Eclipse project, including one restored from the cache;
   * synchronized so two callers cannot create competing managers for one project.
   */
  private synchronized ProjectReferenceManager createProjectReferenceManager(IIvyProject ivyProject) {
      ProjectReferenceManager manager = managers.get(ivyProject.getProject());
      if (manager == null) {
        manager = new ProjectReferenceManager(ivyProject);
        managers.put(ivyProject.getProject(), manager);
      }
      return manager;
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
   */
  @Override
  public void resourceChanged(IResourceChangeEvent event) {
    ProjectReferenceManager manager;
    switch (event.getType()) {
      case IResourceChangeEvent.POST_CHANGE:
        // Every affected child of the workspace root delta is used, so each affected
        // project's manager is told of the change.
        IResourceDelta[] deltas = event.getDelta().getAffectedChildren();
        for (IResourceDelta delta : deltas) {
          IResource resource = delta.getResource();
          if (resource != null) {
            IProject project = resource.getProject();
            if (project != null) {

              // Projects without a manager have no cached references, so their changes are
              // ignored.
              manager = managers.get(project);
              if (manager != null) {
                manager.resourceChanged(event);
              }
            }
          }
        }
        break;
      case IResourceChangeEvent.PRE_DELETE:
      case IResourceChangeEvent.PRE_CLOSE:
        // update all projects since project close can affect other projects
        for (ProjectReferenceManager mngr : managers.values()) {
          mngr.clear(ReferenceKind.PROJECT);
        }
        // delete project reference
        IProject project = event.getResource().getProject();
        // For these events the resource is the project itself; its manager is dropped so a later
        // createProjectReference builds a fresh one.
        if (project != null) {
          managers.remove(project);
        }
        break;
      default:
        break;
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.core.resources.ISaveParticipant#doneSaving(org.eclipse.core.resources.ISaveContext)
   */
  @Override
  public void doneSaving(ISaveContext context) {
    // not implemented

  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.core.resources.ISaveParticipant#prepareToSave(org.eclipse.core.resources.ISaveContext)
   */
  @Override
  public void prepareToSave(ISaveContext context) {
    // not implemented

  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.core.resources.ISaveParticipant#rollback(org.eclipse.core.resources.ISaveContext)
   */
  @Override
  public void rollback(ISaveContext context) {
    // not implemented

  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.core.resources.ISaveParticipant#saving(org.eclipse.core.resources.ISaveContext)
   */
  @Override
  public void saving(ISaveContext context) {
    saveReferences();
  }
  
  /**
   * Reads the cache file from the bundle state location. Each inner array holds one project:
   * element 0 is the project node and the rest are its nodes. The file is deleted only after a
   * successful read, so the same file is not read again if the session ends without a save. Any
   * failure, such as an empty newly created file, is only logged. Projects whose IIvyProject
   * cannot be resolved are skipped.
   */
  private void loadReferenceCache() {
    IPath stateLocation = ReferenceBaseActivator.getDefault().getStateLocation().append("references.ser");
    File stateFile = stateLocation.toFile();
    // load cache
    try {
      stateFile.createNewFile();
      AbstractReference[][] referencesArray = readReference(stateFile);
      stateFile.delete();
      for (AbstractReference[] projectReferences : referencesArray) {
        if (projectReferences.length > 0) {
          ProjectReference projectReference = (ProjectReference) projectReferences[0];
          IIvyProject ivyProject = projectReference.getIvyProject();
          // The restored project node starts with an empty cache, so its references are rebuilt
          // from current workspace data.
          projectReference.clear();
          if (ivyProject != null) {
            ProjectReferenceManager manager = new ProjectReferenceManager(ivyProject, projectReference);
            for (int i = 1; i < projectReferences.length; i++) {
              manager.addReference(projectReferences[i]);
            }
            managers.put(ivyProject.getProject(), manager);
          }
        }
      }
    } catch (Exception ex) {
      LOGGER.info("Could not load reference cache.", ex);
    }
  }


  private static AbstractReference[][] readReference(File stateFile) throws IOException, ClassNotFoundException {
    try (ObjectInputStream objectInputStream = new ObjectInputStream(
            new BufferedInputStream(Files.newInputStream(stateFile.toPath())))) {
      AbstractReference[][] references = (AbstractReference[][]) objectInputStream.readObject();
      return references;
    }
  }

  /**
   * Writes one inner array per manager in the layout loadReferenceCache expects, with the project
   * node first. Collected nodes are left out because getAllProjectReferences skips them. The array
   * is written by Java serialization, so every node class it reaches must be Serializable.
   */
  private void saveReferences() {
    IPath stateLocation = ReferenceBaseActivator.getDefault().getStateLocation().append("references.ser");

    AbstractReference [][] referencesArray = new AbstractReference[managers.size()][];
    int i = 0;
    for (ProjectReferenceManager manager : managers.values()) {
      List<AbstractReference> referencesList = manager.getAllProjectReferences();
      ProjectReference projectReference = manager.getProjectReference();
      if (projectReference != null) {
        referencesList.add(0, projectReference);
        referencesArray[i] = referencesList.toArray(new AbstractReference[referencesList.size()]);
      } else {
        referencesArray[i] = new AbstractReference[0];
      }
      i++;
    }
    
    File stateFile = stateLocation.toFile();

    try {
      stateFile.createNewFile();
      try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(
              Files.newOutputStream(stateFile.toPath())))) {
        objectOutputStream.writeObject(referencesArray);
      }
    } catch (Exception ex) {
      LOGGER.info("Could not save reference cache.", ex);
    }
  }
}
