/*
 * Builds process references for callable sub processes. Each one is keyed by the process path and
 * kept in the project's reference manager, so one path maps to one registered instance.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.reference.base.ReferenceKind;

import org.eclipse.core.resources.IResource;

public class CallableReference extends ProcessReference
{
  private static final long serialVersionUID = -4881966621960415606L;
  
  private CallableReference(String _id, String _name, ProjectReference projectReference, 
                     IResource _resource, String _namespace)
  {
    super(_id, _name, projectReference, _resource, _namespace);
  }  
  
  public static CallableReference create(ProjectReference projectReference, IProcess process)
  {
    // The process path is the id, so the lookup and the later registration both use the same key.
    String id = process.getPath();

    CallableReference reference = 
      (CallableReference)projectReference.getProjectReferenceManager().getReference(ReferenceKind.CALLABLE, id);
    
    // Only on a miss are the resource, name and namespace read from the process. The new reference
    // keeps the process and is registered, so a later create with the same path gets it back from
    // the manager.
    if(reference == null)
    {
      IResource resource = process.getResource();
      String name = process.getName();
      String namespace = process.getNamespace();
      reference = new CallableReference(id, name, projectReference, resource, namespace);
      reference.fProcess = process;
      projectReference.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }   
  
  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.CALLABLE;
  }
}
