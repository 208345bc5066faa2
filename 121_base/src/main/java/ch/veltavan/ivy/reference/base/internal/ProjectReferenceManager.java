/*
 * Per-project registry of reference nodes. Nodes are held weakly and indexed by kind and id, so
 * the manager never keeps a node alive by itself, and lookups return null once a node has been
 * collected. The project node is also held weakly and is rebuilt on demand by getProjectReference.
 * Resource change events clear the project node's cache, while clear(kind) resets one kind across
 * every node that is still live. ReferenceManager creates one instance per project and fills it
 * from the serialized cache through the second constructor.
 */
package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

/**
 * Reference manager. Keeps the ivy project-references.
 * 
 */
@SuppressWarnings("restriction")
public class ProjectReferenceManager implements IResourceChangeListener {

  private final IIvyProject ivyProject;
  private WeakReference<ProjectReference> weakProjectReference;
  /**
   * One map per kind except PROJECT, built up front so get(kind) finds a map for those kinds; the
   * project node lives in weakProjectReference instead.
   */
  private HashMap<ReferenceKind, Map<String, WeakReference<AbstractReference>>> references;

  protected ProjectReferenceManager(IIvyProject _ivyProject) {
    EnumSet<ReferenceKind> kinds = EnumSet.allOf(ReferenceKind.class);
    kinds.remove(ReferenceKind.PROJECT);
    this.references = new HashMap<ReferenceKind, Map<String, WeakReference<AbstractReference>>>(
            kinds.size());
    for (ReferenceKind kind : kinds) {
      references.put(kind, new HashMap<String, WeakReference<AbstractReference>>());
    }
    ivyProject = _ivyProject;
  }

  /**
   * Used when restoring from the cache: links the restored project node back to this manager, so
   * that node's getProjectReferenceManager answers this instance.
   */
  protected ProjectReferenceManager(IIvyProject _ivyProject, ProjectReference _projectReference) {
    EnumSet<ReferenceKind> kinds = EnumSet.allOf(ReferenceKind.class);
    kinds.remove(ReferenceKind.PROJECT);
    this.references = new HashMap<ReferenceKind, Map<String, WeakReference<AbstractReference>>>(
            kinds.size());
    for (ReferenceKind kind : kinds) {
      references.put(kind, new HashMap<String, WeakReference<AbstractReference>>());
    }
    ivyProject = _ivyProject;
    weakProjectReference = new WeakReference<ProjectReference>(_projectReference);
    _projectReference.setProjectReferenceManager(this);
  }

  public List<AbstractReference> getAllProjectReferences() {
    List<AbstractReference> referencesList = new ArrayList<AbstractReference>();
    for (Map<String, WeakReference<AbstractReference>> map : references.values()) {
      for (WeakReference<AbstractReference> weakReference : map.values()) {
        AbstractReference reference = weakReference.get();
        if (reference != null) {
          referencesList.add(reference);
        }
      }
    }
    return referencesList;
  }

  @Override
  public void resourceChanged(IResourceChangeEvent event) {
    // Only the project node's cache is cleared here; other nodes see changes through their own
    // change checks when they are next asked.
    ProjectReference projectReference = weakProjectReference == null ? null : weakProjectReference.get();
    if (projectReference != null) {
      projectReference.clear();
    }
  }

  /**
   * Also covers the project node, which has no entry in the kind maps.
   */
  public void clear(ReferenceKind kind) {
    for (Map<String, WeakReference<AbstractReference>> map : references.values()) {
      for (WeakReference<AbstractReference> weakReference : map.values()) {
        AbstractReference reference = weakReference.get();
        if (reference != null) {
          reference.clear(kind);
        }
      }
    }
    ProjectReference projectReference = weakProjectReference == null ? null : weakProjectReference.get();
    if (projectReference != null) {
      projectReference.clear(kind);
    }
  }

  public AbstractReference getReference(ReferenceKind referenceKind, String id) {
    WeakReference<AbstractReference> weakReference = references.get(referenceKind).get(id);
    if (weakReference != null) {
      return weakReference.get();
    }
    return null;
  }

  /**
   * A second node with the same kind and id replaces the earlier entry.
   */
  public void addReference(AbstractReference reference) {
    references.get(reference.getKind()).put(reference.getId(),
            new WeakReference<AbstractReference>(reference));
  }

  /**
   * If the project node was never set or has been collected, a new one is created and held weakly,
   * so repeated calls return the same node while something else keeps it reachable.
   */
  public ProjectReference getProjectReference() {
    ProjectReference projectReference = weakProjectReference == null ? null
            : weakProjectReference.get();
    if (projectReference == null) {
      projectReference = ProjectReference.create(this, ivyProject);
      weakProjectReference = new WeakReference<ProjectReference>(projectReference);
    }
    return projectReference;
  }
}
