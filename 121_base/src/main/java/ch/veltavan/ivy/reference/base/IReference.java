package ch.veltavan.ivy.reference.base;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * A node in the reference graph, identified by id, scoped to a project reference and a namespace,
 * and tied to a workspace resource.
 */
public interface IReference {

  String getId();
  String getName();
  
  /**
   * May return null; ReferenceFormatUtil.getProjectName then falls back to an empty project name.
   */
  IReference getProjectReference();
  String getNamespace();
  
  IResource getResource();
  
  /**
   * The kind decides how ReferenceFormatUtil builds the readable id and which outgoing references
   * subclasses collect.
   */
  ReferenceKind getKind();

  /**
   * @return resolved the value of this reference
   * @throws ReferenceException in case of an exception during the value retrieval
   */
  Object getValue() throws ReferenceException;

  /**
   * Returns whether any other resources reference this one.
   * This is fast check because it do not resolve the references.
   * @param deep than include indirect references
   * @return true if this is referenced
   */
  boolean hasReferences(boolean deep);

  /**
   * Detects all references from this resource to other ones.
   * @param deep than include indirect references
   * @return list of references
   * @throws ReferenceException take care that references can be resolved
   */
  List<? extends IReference> getReferences(boolean deep) throws ReferenceException;

  /**
   * Detects references of a selected kind from this resource to other ones.
   * @param deep than include indirect references
   * @param kind entry point of searched reference
   * @return list of references
   * @throws ReferenceException take care that references can be resolved
   */
  List<? extends IReference> getReferences(boolean deep, ReferenceKind kind) throws ReferenceException;

  /**
   * Visite each reference starting from this reference
   * @param visitor visitor call-back
   * @param deep than include indirect references
   * @throws ReferenceException take care that references can be resolved
   */
  void accept(IReferenceVisitor visitor, boolean deep) throws ReferenceException;
  
  /**
   * @return the id of the default editor, used to open this reference.
   */
  String getDefaultEditorId();

}
