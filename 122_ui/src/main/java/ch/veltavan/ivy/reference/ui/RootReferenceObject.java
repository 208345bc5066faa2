package ch.veltavan.ivy.reference.ui;

/**
 * Convenience class to store root node and inverse flag together.
 */
public class RootReferenceObject
{
  /**
   * Any object; the content provider converts roots that are not an IReference with
   * ReferenceFactory.
   */
  private final Object root;
  private final boolean inverse;

  public RootReferenceObject(Object _root, boolean _inverse)
  {
    root = _root;
    inverse = _inverse;
  }

  public Object getRoot()
  {
    return root;
  }

  public boolean isInverse()
  {
    return inverse;
  }
}
