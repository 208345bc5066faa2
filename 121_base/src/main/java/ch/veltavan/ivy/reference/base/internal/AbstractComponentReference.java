/*
 * Shared base for references backed by a process model. It finds outgoing references of a
 * requested kind by deep-searching that model for call elements. Subclasses supply the model
 * through getProcess. Found targets are appended to the caller's list through ReferenceUtil,
 * except embedded processes, which become CompositeReference children of this reference.
 */
package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.impl.CompositeReference;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Common base for all Process and Callable process references.
 */
public abstract class AbstractComponentReference extends AbstractResourceReference {

  private static final long serialVersionUID = -3388331826717390248L;

  protected AbstractComponentReference(String id, String name, 
      ProjectReference projectReference, IResource resource, String namespace) {
    super(id, name, projectReference, resource, namespace);
  }

  /**
   * Each call searches the process again. CALLABLE gathers sub-process call targets first and then
   * trigger targets; kinds without a case add nothing.
   */
  @Override
  protected void addReferences(List<AbstractReference> references, ReferenceKind kind)
      throws ReferenceException {
    switch (kind) {
    case PROCESS:
      addTriggerReferences(references, kind);
      break;
    case CALLABLE:
      addCallableReferences(references);
      addTriggerReferences(references, kind);
      break;
    case USER_DIALOG:
      addUserDialogReferences(references);
      break;
    case COMPOSITE:
      addCompositeReference(references);
      break;
    default:
      break;
    }
  }

  private void addTriggerReferences(List<AbstractReference> references, ReferenceKind kind)
      throws ReferenceException {
    for (TriggerCall trigger : getProcess().search().type(TriggerCall.class).findDeep()) {
      // The string form of the call target is the path resolved against this reference's project,
      // with the requested kind passed along.
      String processCallPath = trigger.getCallTarget().toString();
      ReferenceUtil.addProcessReference(references, processCallPath, getIvyProject(), kind);
    }
  }

  private void addCallableReferences(List<AbstractReference> references) throws ReferenceException {
    for (SubProcessCall caller : getProcess().search().type(SubProcessCall.class).findDeep()) {
      String processCallPath = caller.getCallTarget().toString();
      ReferenceUtil.addCallableReference(references, processCallPath, getIvyProject());
    }
  }

  private void addUserDialogReferences(List<AbstractReference> references) throws ReferenceException {
    for (DialogCaller caller : getProcess().search().type(DialogCaller.class).findDeep()) {
      // The target dialog's raw id is the key ReferenceUtil resolves within this project.
      String userDialogId = caller.getTargetDialog().getId().getRawId();
      ReferenceUtil.addUserDialogReference(references, userDialogId, getIvyProject());
    }
  }

  private void addCompositeReference(List<AbstractReference> references) throws ReferenceException {
    for (EmbeddedProcessElement embedee : getProcess().search().type(EmbeddedProcessElement.class).findDeep()) {
      // Each embedded element appends its own composite with this reference as parent; the list is
      // not checked for duplicates here.
      references.add(CompositeReference.create(this, embedee.getEmbeddedProcess()));
    }
  }

  /**
   * Called by every collecting method above, so a model that fails to load aborts the whole
   * collection with a ReferenceException.
   */
  public abstract BaseProcess getProcess() throws ReferenceException;

}
