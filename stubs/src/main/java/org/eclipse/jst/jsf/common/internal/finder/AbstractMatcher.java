// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.finder;

/** Decides whether a candidate (e.g. a class path entry) is of interest. */
public abstract class AbstractMatcher
{
  public abstract boolean matches(Object candidate);

  /** matches every candidate */
  public static class AlwaysMatcher extends AbstractMatcher
  {
    @Override
    public boolean matches(Object candidate)
    {
      return true;
    }
  }
}
