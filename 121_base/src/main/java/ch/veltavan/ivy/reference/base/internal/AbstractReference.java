/*
 * Keeps a lazily filled reference graph node: each node caches its outgoing references in an
 * immutable list and tracks which ReferenceKind values are still to be loaded. Subclasses supply
 * the loading through addReferences and addInverseReferences, and the change detection through
 * hasChanged, resourceExists and updateModifedStamp. getReferences drops the cache when this node
 * or one of its cached targets reports a change, then loads only the kinds still missing. The list
 * and the kind set are replaced as whole immutable values under the instance lock, so readers copy
 * both fields inside a synchronized block and use them outside it.
 */
package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.IReferenceVisitor;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Reference node base class.
 * 
 */
@SuppressWarnings("restriction")
public abstract class AbstractReference implements IReference, Serializable {

  private static final long serialVersionUID = -6466587563052762642L;
  
  private final String id;
  private final String name;
  private final ProjectReference projectReference;
  private final String namespace;
  
  /**
   * Kinds still to be loaded: starts as every kind, shrinks in initReferences and grows back
   * through clear. Empty together with an empty list means the node is known to have no outgoing
   * references.
   */
  private Set<ReferenceKind> notInitializedKinds = ALL_KINDS;
  private static Set<ReferenceKind> ALL_KINDS = Collections.unmodifiableSet(EnumSet.allOf(ReferenceKind.class));
  /**
   * Always replaced whole by an immutable list, so a list already returned stays stable while
   * another thread reloads.
   */
  private List<AbstractReference> references = Collections.emptyList();
  
  /**
   * Constructor.
   * 
   * @param id the unique id
   * @param name the name of the reference entity
   * @param projectReference the owning project reference
   * @param namespace the namespace
   */
  protected AbstractReference(String id, String name, ProjectReference projectReference, String namespace) {
    super();
    this.id = id;
    this.name = name;
    this.projectReference = projectReference;
    this.namespace = namespace;
  }

  /**
   * Resets the whole cache as soon as one cached target reports a change or a missing resource;
   * the field is read once without locking.
   */
  private void checkReferences() {
    List<AbstractReference> referenceList = references;
    boolean referenceResourceChanged = false;
    
    if (referenceList != null) {
      for (AbstractReference reference : referenceList) {
        if (reference.hasChanged() || !reference.resourceExists()) {
          referenceResourceChanged = true;
          break;
        }
      }
      if (referenceResourceChanged) {
        // references changed clear all
        clear();
      }
    }
  }
  
  /**
   * MissingResourceException is unchecked, so callers of getReferences can get it in addition to
   * ReferenceException.
   */
  private void checkResourceExists() throws MissingResourceException {
    if (!resourceExists()) {
      throw new MissingResourceException("Reference does not exist any more.", getResource().toString(), getName());
    }
  }
  
  protected abstract boolean resourceExists();
  
  protected abstract boolean hasChanged();
  
  protected abstract void updateModifedStamp();
  
  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public ProjectReference getProjectReference() {
    return projectReference;
  }

  @Override
  public String getNamespace() {
    return namespace;
  }
  
  /**
   * Inverse always answers true without searching. Otherwise it answers false only when no kind is
   * pending and the list is empty; pending kinds count as possible references, so this call never
   * loads anything.
   */
  @Override
  public boolean hasReferences(boolean inverse) {
    if (inverse) {
      return true;
    } else {
      List<AbstractReference> referenceList;
      Set<ReferenceKind> notInitializedOriginal;
      
      synchronized (this) {
        clearIfModified();
        
        referenceList = references;
        notInitializedOriginal = notInitializedKinds;
        
      }
      if (notInitializedOriginal != null && notInitializedOriginal.isEmpty() && (referenceList.isEmpty())) {
        return false;
      } else {
        return true;
      }
    }
  }
  
  /**
   * Order: resource check, target check, own change check, then load every pending kind under the
   * lock and return that immutable snapshot.
   */
  @Override
  public List<? extends IReference> getReferences(boolean inverse) throws ReferenceException {
    checkResourceExists();
    if (inverse) {
      return getInverseReferences();
    } else {
      checkReferences();
      List<AbstractReference> referenceList;
      Set<ReferenceKind> notInitialized;
      synchronized (this) {
        clearIfModified();
        
        referenceList = references;
        notInitialized = notInitializedKinds;
        
      }
      if (!notInitialized.isEmpty()) {
        synchronized (this) {
          initReferences(notInitializedKinds);
          referenceList = references;
        }
      }
      return referenceList;
    }
  }
  
  /**
   * Loads only the requested kind, rechecking it inside the lock so two threads cannot both load
   * it, then copies the matching entries into a new list. Example: with kinds A and B loaded,
   * asking for A loads nothing and returns only the A entries.
   */
  @Override
  public List<AbstractReference> getReferences(boolean inverse, ReferenceKind kind) throws ReferenceException {
    checkResourceExists();
    if (inverse) {
      return getInverseReferences(kind);
    } else {
      checkReferences();
      List<AbstractReference> referenceList;
      Set<ReferenceKind> notInitialized;
      synchronized (this) {
        clearIfModified();
        
        referenceList = references;
        notInitialized = notInitializedKinds;
        
      }
      if (notInitialized.contains(kind)) {
        synchronized (this) {
          if (notInitializedKinds.contains(kind)) {
            initReferences(EnumSet.of(kind));
          }
          referenceList = references;
        }
      }
      ArrayList<AbstractReference> result = new ArrayList<AbstractReference>(referenceList.size());

      for (AbstractReference node : referenceList) {
        if (kind == node.getKind())
          result.add(node);
      }

      return result;
    }
  }
  
  /**
   * Both callers hold the instance lock. New entries are appended to a copy of the current list;
   * if addReferences throws, neither field is replaced and the kinds stay pending for the next
   * call.
   */
  private void initReferences(Set<ReferenceKind> kinds) throws ReferenceException {

    ArrayList<AbstractReference> referenceList = new ArrayList<AbstractReference>(references);
    
    for (ReferenceKind kind : kinds) {
      addReferences(referenceList, kind);
    }
    
    EnumSet<ReferenceKind> notInitialized = EnumSet.noneOf(ReferenceKind.class);
    notInitialized.addAll(notInitializedKinds);
    notInitialized.removeAll(kinds);
    
    notInitializedKinds = Collections.unmodifiableSet(notInitialized);
    references = Collections.unmodifiableList(referenceList);
}
  
  /**
   * Inverse references are never cached; the subclass fills a fresh list on every call, and the
   * by-kind variant filters that list.
   */
  private List<AbstractReference> getInverseReferences() throws ReferenceException {
    List<AbstractReference> inverseReferencesList = new ArrayList<AbstractReference>();
    addInverseReferences(inverseReferencesList);
    return inverseReferencesList;
  }
  
  private List<AbstractReference> getInverseReferences(ReferenceKind kind) throws ReferenceException {
    List<AbstractReference> inverseReferencesList = new ArrayList<AbstractReference>();
    for (AbstractReference reference : getInverseReferences()) {
      if (reference.getKind() == kind) {
        inverseReferencesList.add(reference);
      }
    }
    return inverseReferencesList;
  }
  
  protected abstract void addReferences(List<AbstractReference> referenceList, ReferenceKind kind) throws ReferenceException;
  
  protected abstract void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException;
  
  /**
   * Clearing and recording the new stamp together means one change clears the cache only once; the
   * calls in this class run it under the instance lock.
   */
  protected void clearIfModified() {
    if (hasChanged()) {
      clear();
      updateModifedStamp();
    }
  }
  
  public void clear() {
    synchronized (this) {
      references = Collections.emptyList();
      notInitializedKinds = ALL_KINDS;
    }
  }
  
  /**
   * Drops one kind's entries and marks that kind pending again, keeping the other kinds; the
   * reloaded entries go to the end of the list.
   */
  public void clear(ReferenceKind kind) {
    
    synchronized (this) {
      if (references != null) {
        
        ArrayList<AbstractReference> referenceList = new ArrayList<AbstractReference>(references.size());
        
        for (AbstractReference reference : references) {
          if (reference.getKind() != kind) {
            referenceList.add(reference);
          }
        }
        references = Collections.unmodifiableList(referenceList);
        EnumSet<ReferenceKind> notInitialized = EnumSet.noneOf(ReferenceKind.class);
        notInitialized.addAll(notInitializedKinds);
        notInitialized.add(kind);
        notInitializedKinds = Collections.unmodifiableSet(notInitialized);
      }
    }
  }
  
  public ProjectReferenceManager getProjectReferenceManager() {
    return getProjectReference().getProjectReferenceManager();
  }
  
  protected IIvyProject getIvyProject() {
    return getProjectReference().getValue();
  }

  @Override
  public String toString() {
    return getKind()+": "+id + " - " + name + " - " + namespace;
  }

  /**
   * Children come from getReferences, so walking loads pending kinds; the visitor stops the
   * descent, and also any repeat, by returning false.
   */
  @Override
  public void accept(IReferenceVisitor visitor, boolean inverse) throws ReferenceException {
    if (visitor.visit(this)) {
      for (IReference reference : getReferences(inverse)) {
        reference.accept(visitor, inverse);
      }
    }
  }
  
  @Override
  public String getDefaultEditorId() {
    return null;
  }
    
}
