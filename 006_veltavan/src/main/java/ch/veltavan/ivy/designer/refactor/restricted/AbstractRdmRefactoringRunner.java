/*
 * Turns a workbench selection into resource data models and passes them to the subclass's
 * refactoring for the one operation it supports. Conversion is all or nothing: a selection element
 * that cannot be adapted to a resource, or a resource with no model, yields an empty list.
 * canRefactor accepts only a single selected resource whose model is mutable and approved by the
 * subclass.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public abstract class AbstractRdmRefactoringRunner<T extends IResourceDataModel> implements IRefactoringRunner {
  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException {
    RefactoringOperation supportedOperation = getSupportedOperation();
    // Any other operation is rejected with an IllegalArgumentException rather than being ignored.
    if (operation != supportedOperation) {
      throw new IllegalArgumentException("Only supports " + supportedOperation.name().toLowerCase() + " operation");
    }
    List<IResource> resources = getSelectedResources(selection);
    // The subclass may receive an empty list when some element or model could not be resolved.
    runRefactoring(toResourceDataModels(resources), workbenchSite);
  }

  private List<IResource> getSelectedResources(ISelection selection) {
    List<IResource> resources = new ArrayList<>();
    // A selection that is not structured yields an empty list; one element that cannot be adapted
    // makes the whole result empty.
    if (selection instanceof IStructuredSelection) {
      for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
        IResource selectedResource = findResourceFor(it.next());
        if (selectedResource == null) {
          return Collections.emptyList();
        }
        resources.add(selectedResource);
      }
      return resources;
    }
    return resources;
  }

  private IResource findResourceFor(Object selectedElement) {
    if (!(selectedElement instanceof IAdaptable)) {
      return null;
    }
    // getAdapter can also return null, which empties the list in the same way.
    return ((IAdaptable) selectedElement).getAdapter(IResource.class);
  }

  private List<T> toResourceDataModels(List<IResource> resources) {
    List<T> rdms = new ArrayList<>();
    for (IResource resource : resources) {
      T rdm = findRdmFor(resource);
      if (rdm == null) {
        // A single resource without a model discards any models already found.
        return Collections.emptyList();
      }
      rdms.add(rdm);
    }
    return rdms;
  }

  @SuppressWarnings("unchecked")
  private T findRdmFor(IResource resource) {
    try {
      return (T) IResourceDataModelProviderManager.instance().getResourceDataModel(resource);
    } catch (ResourceDataModelException ex) {
      return null;
    }
  }

  protected abstract void runRefactoring(List<T> rdms, IWorkbenchSite workbenchSite) throws InterruptedException;

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection) {
    RefactoringOperation supportedOperation = getSupportedOperation();
    if (operation != supportedOperation) {
      return false;
    }
    List<IResource> resources = getSelectedResources(selection);
    if (resources.isEmpty()) {
      return false;
    }
    // Multiple selections are rejected, so the loop below checks at most one resource.
    if (resources.size() > 1) {
      return false;
    }
    for (IResource resource : resources) {
      IResourceDataModel rdm = findRdmFor(resource);
      // The model must exist, be mutable and pass the subclass check.
      if (rdm != null && !rdm.isImmutable() && canRefactor(rdm)) {
        return true;
      }
    }
    return false;
  }

  protected abstract boolean canRefactor(IResourceDataModel rdm);

  protected abstract RefactoringOperation getSupportedOperation();
}
