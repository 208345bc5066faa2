// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.locator;

import java.util.List;

/** Gives a list of locators. */
public abstract class AbstractLocatorProvider<T>
{
  public abstract List<T> getLocators();

  /** the locators given to it */
  public static class DefaultLocatorProvider<T> extends AbstractLocatorProvider<T>
  {
    private final List<T> locators;

    public DefaultLocatorProvider(List<T> locators)
    {
      this.locators = List.copyOf(locators);
    }

    @Override
    public List<T> getLocators()
    {
      return locators;
    }
  }
}
