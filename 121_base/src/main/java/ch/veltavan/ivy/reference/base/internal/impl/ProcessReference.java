/*
 * Wraps a process model as a reference in a project's reference graph. create asks the project's
 * reference manager for an entry under kind PROCESS and the process path, and builds and registers
 * a new one only when none is found. getValue caches the process and looks it up again by path
 * when the cache is empty or reports itself out of sync. getProcess and the data-class branch of
 * addReferences both read through getValue. Inverse references are the owning project plus
 * whatever the collector visitor appends.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractComponentReference;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;
import ch.veltavan.ivy.reference.base.internal.InverseProjectReferenceCollectorVisitor;
import ch.veltavan.ivy.reference.base.internal.ReferenceUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;

import org.eclipse.core.resources.IResource;

public class ProcessReference extends AbstractComponentReference
{
  private static final long serialVersionUID = -7626447878684613996L;
  /**
   * Transient, so after deserialization it is null and the first getValue call reloads it from the
   * id.
   */
  protected transient IProcess fProcess;
  
  protected ProcessReference(String _id, String _name, ProjectReference reference, IResource _resource, String _namespace)
  {
    super(_id, _name, reference, _resource, _namespace);
  }
  
  public static ProcessReference create(ProjectReference projectReference, IProcess process)
  {
    String id = process.getPath();
    // The key is kind plus process path; on a hit the existing instance is returned as it is, and
    // the name, resource and namespace of the given process are ignored.
    ProcessReference reference = (ProcessReference)projectReference.getProjectReferenceManager().getReference(ReferenceKind.PROCESS, id);
    if (reference == null)
    {
      IResource resource = process.getResource();
      String name = process.getName();
      String namespace = process.getNamespace();
      
      reference = new ProcessReference(id, name, projectReference, resource, namespace);
      // Seeding the cache lets getValue skip the lookup for as long as this process stays
      // synchronized.
      reference.fProcess = process;
      projectReference.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }
    
  @Override
  public IProcess getValue() throws ReferenceException
  {
    // The id is the process path, so a stale or missing process is replaced by a fresh lookup by
    // that path.
    if (fProcess == null || !fProcess.isSynchron())
    {
      try
      {
        fProcess = IProjectProcessManager.of(getIvyProject().project()).getProcessByPath(getId());
      }
      catch (ResourceDataModelException ex)
      {
        throw new ReferenceException("Could not find process with id " + getId(), ex);
      }
    }
    return fProcess;
  }

  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.PROCESS;
  }
  
  @Override
  public ch.veltavan.ivy.process.model.Process getProcess() throws ReferenceException
  {
    IProcess process = getValue();
    // A null value from getValue ends in a ReferenceException naming the process, rather than a
    // null dereference of the model.
    if (process != null)
    {
      return process.getModel();
    }
    throw new ReferenceException("Could not load process '"+getName()+"'");
  }

  @Override
  public boolean hasReferences(boolean inverse)
  {
    if (inverse)
    {
      // Answers true without computing anything, since addInverseReferences always adds at least
      // the project reference.
      return true;
    }
    return super.hasReferences(inverse);
  }
  
  @Override
  protected void addReferences(List<AbstractReference> references, ReferenceKind kind) throws ReferenceException
  {
    switch (kind)
    {
      case DATA_CLASS:
      case ENTITY_CLASS:
        // The process's type name is resolved within the owning project; a process with no type
        // adds nothing for these kinds, and every other kind goes to the superclass.
        String typeName = getValue().getType();
        if (typeName != null)
        {
          ReferenceUtil.addDataClassReference(references, typeName, kind, getIvyProject());
        }
      break;
      default:
        super.addReferences(references, kind);
    }
  }
  
  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException
  {
    // The owning project goes in first, then a collector visitor that holds this reference and the
    // same list walks the project and appends to it.
    inverseReferencesList.add(getProjectReference());
    new InverseProjectReferenceCollectorVisitor(inverseReferencesList, this).visitProject(getProjectReference(), true);
  }
}
