/*
 * Represents an embedded (composite) sub process inside a parent component's process. Its id is
 * built from the parent's id and the embedded element's pid. A reference is looked up by that id
 * in the project manager and created only once. The embedded process is held in a transient field,
 * so after deserialization getValue finds it again by searching the parent's process.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractComponentReference;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;

import java.util.List;
import java.util.MissingResourceException;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IResource;

public class CompositeReference extends AbstractComponentReference
{

  private static final long serialVersionUID = 8022965184159434254L;
  /**
   * Transient, so it is null after deserialization; getValue fills it again on demand.
   */
  private transient EmbeddedProcess embedee;
  /**
   * Not transient, so the parent stays available for both the lookup in getValue and the inverse
   * references.
   */
  private AbstractComponentReference parentComponentReference;

  
  private CompositeReference(String id, String name, ProjectReference project, IResource resource, String namespace)
  {
    super(id, name, project, resource, namespace);
  }
  
  public static CompositeReference create(AbstractComponentReference parentRef, BaseProcess compositeProcess)
  {
    // Example: parent id "P" and pid "E1" give "P/E1"; getValue strips "P/" again to get back
    // "E1".
    String id = parentRef.getId()+"/"+compositeProcess.getPid();
    
    CompositeReference reference = 
      (CompositeReference)parentRef.getProjectReferenceManager().getReference(ReferenceKind.COMPOSITE, id);
    
    if(reference == null)
    {
      IResource resource = parentRef.getResource();
      String name = compositeProcess.format().nameOrPid();
      String namespace = parentRef.getNamespace()+"/"+parentRef.getName();
      reference = new CompositeReference(id, name, parentRef.getProjectReference(), resource, namespace);
      // The cast requires the given process to be an EmbeddedProcess; any other BaseProcess fails
      // here with a ClassCastException.
      reference.embedee = (EmbeddedProcess)compositeProcess;
      reference.parentComponentReference = parentRef;
      parentRef.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }
  
  @Override
  public BaseProcess getValue() throws ReferenceException
  {
    if(embedee != null)
    {
      return embedee;
    }
    // The prefix is removed only when the id starts with it, and the comparison is case sensitive.
    // The result is compared with the raw pid of each EmbeddedProcessElement in the parent's
    // process.
    String searchCompositeId = Strings.CS.removeStart(getId(), parentComponentReference.getId()+"/");
    EmbeddedProcessElement match = parentComponentReference.getProcess()
      .search()
      .type(EmbeddedProcessElement.class)
      .and(e->e.getPid().getRawPid().equals(searchCompositeId))
      .findOne();
    if(match == null)
    {
      // MissingResourceException is unchecked, so callers get it rather than a ReferenceException.
      throw new MissingResourceException("Could not find composite by id '"+searchCompositeId+"'", getName(), getId());
    }
    embedee = match.getEmbeddedProcess();
    return embedee;
  }

  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.COMPOSITE;
  }

  @Override
  public BaseProcess getProcess() throws ReferenceException
  {
    return getValue();
  }
  
  @Override
  public boolean hasReferences(boolean inverse)
  {
    // A composite always has its parent as an inverse reference, so the inverse case answers true
    // without asking the superclass.
    if(inverse)
    {
      return true;
    }
    return super.hasReferences(inverse);
  }
  
  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList)
  {
    inverseReferencesList.add(parentComponentReference);
  }
}
