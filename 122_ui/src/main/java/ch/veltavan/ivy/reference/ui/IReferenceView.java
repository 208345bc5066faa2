package ch.veltavan.ivy.reference.ui;

/**
 * View that can show the references of a root object.
 */
public interface IReferenceView
{
  /**
   * Replaces the shown tree root; the flag decides between parents and children.
   */
  void setRootReferenceObject(RootReferenceObject referenceObject);
}
