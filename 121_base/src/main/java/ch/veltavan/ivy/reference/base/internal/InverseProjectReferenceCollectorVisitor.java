/*
 * Collects the nodes that point to a given target reference. It walks the outgoing references of
 * one project, or of a project and every project that depends on it, and records each visited node
 * whose outgoing references of the target's kind include the target itself. visitProject sets
 * currentProjectReference before each walk, and visit refuses nodes owned by another project, so
 * each walk stays within one project. The visited set spans all walks of one instance, so each
 * node is tested at most once.
 */
package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.IReferenceVisitor;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InverseProjectReferenceCollectorVisitor implements IReferenceVisitor {

  private final Set<IReference> visitedReferencesSet = new HashSet<IReference>();
  private final List<AbstractReference> inverseReferencesList;
  private final AbstractReference inverseReference;
  private AbstractReference currentProjectReference;

  /**
   * Constructor.
   * 
   * @param _inverseReferencesList
   *          the list the found inverse references are added to
   * @param _inverseReference
   *          the reference whose inverse references are collected
   */
  public InverseProjectReferenceCollectorVisitor(List<AbstractReference> _inverseReferencesList, AbstractReference _inverseReference) {
    this.inverseReferencesList = _inverseReferencesList;
    this.inverseReference = _inverseReference;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public boolean visit(IReference reference) throws ReferenceException {
    // Identity comparison against the project being walked; reaching another project's node stops
    // the descent there.
    if (reference.getProjectReference() != currentProjectReference) {
      return false;
    }
    // avoid visiting references twice
    if (!visitedReferencesSet.add(reference)) {
      return false;
    }
    // Loads the target's kind on the visited node if it is pending; a match is decided by
    // identity, not equals.
    for (IReference childReference : reference.getReferences(false, inverseReference.getKind())) {
      if (childReference == inverseReference) {
        inverseReferencesList.add((AbstractReference) reference);
      }
    }
    return true;
  }
  
  private void visitProject(AbstractReference projectReference) throws ReferenceException {
    currentProjectReference = projectReference;
    List<? extends IReference> referencesToVisit = projectReference.getReferences(false);
    for (IReference childReference : referencesToVisit) {
      childReference.accept(this, false);
    }
  }
  
  /**
   * With dependentProjects, the start project and every project reachable through inverse PROJECT
   * references are walked, each once; otherwise only the given project is walked.
   */
  public void visitProject(ProjectReference projectReference, boolean dependentProjects) throws ReferenceException {
    if (dependentProjects) {
      Set<AbstractReference> projectReferences = new HashSet<AbstractReference>();
      addDependentProjectReferences(projectReference, projectReferences);
      for (AbstractReference reference : projectReferences) {
        visitProject(reference);
      }
    } else {
      visitProject(projectReference);
    }
  }
  
  private void addDependentProjectReferences(AbstractReference projectReference, Set<AbstractReference> projectReferencesSet) throws ReferenceException {
    if (projectReferencesSet.add(projectReference)) {
      for (AbstractReference reference : projectReference.getReferences(true, ReferenceKind.PROJECT)) {
        addDependentProjectReferences(reference, projectReferencesSet);
      }
    }
  }
}
