package ch.veltavan.ivy.reference.base;

/**
 * Callback that IReference.accept invokes for each reference reached during the walk.
 */
public interface IReferenceVisitor {

  /**
   * @param reference to be invoked
   * @return recursively call all inverse references
   * @throws ReferenceException in case of an exception during the visit, it is escalated
   */
  boolean visit(IReference reference) throws ReferenceException;
  
}
