/*
 * Builds references to web service processes and keeps one per process path by first asking the
 * project's reference manager and only creating and registering a new reference when none exists.
 * All other behaviour comes from ProcessReference, with only the reported kind changed.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.reference.base.ReferenceKind;

import org.eclipse.core.resources.IResource;

public class WebServiceProcessReference extends ProcessReference
{

  private WebServiceProcessReference(String id, String name, ProjectReference projectReference, IResource resource,
          String namespace)
  {
    super(id, name, projectReference, resource, namespace);
  }

  public static WebServiceProcessReference create(ProjectReference projectReference, IProcess process)
  {
    // The process path is the lookup key, so repeated calls for the same path return the
    // registered instance.
    String id = process.getPath();
    WebServiceProcessReference reference = (WebServiceProcessReference) projectReference
                    .getProjectReferenceManager()
                    .getReference(ReferenceKind.WEB_SERVICE_PROCESS, id);
    if (reference == null)
    {
      IResource resource = process.getResource();
      String name = process.getName();
      String namespace = process.getNamespace();
      reference = new WebServiceProcessReference(id, name, projectReference, resource, namespace);
      // Keeps the given process in the inherited field, so the new reference holds it from
      // creation.
      reference.fProcess = process;
      projectReference.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }

  @Override
  public ReferenceKind getKind()
  {
    // Matches the kind used for lookup in create.
    return ReferenceKind.WEB_SERVICE_PROCESS;
  }

}
