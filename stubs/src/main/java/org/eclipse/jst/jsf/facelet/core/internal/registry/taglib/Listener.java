// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.EventObject;

/** Hears of facelet tag libraries that a locator finds added, changed or removed. */
public abstract class Listener
{
  /** called for each change a locator reports */
  public abstract void changed(TaglibChangedEvent event);

  /** a tag library that was added, changed or removed */
  public static class TaglibChangedEvent extends EventObject
  {
    private static final long serialVersionUID = 1L;

    /** what happened to the library */
    public enum CHANGE_TYPE
    {
      ADDED, CHANGED, REMOVED
    }

    private final IFaceletTagRecord oldValue;
    private final IFaceletTagRecord newValue;
    private final CHANGE_TYPE changeType;

    public TaglibChangedEvent(AbstractFaceletTaglibLocator source, IFaceletTagRecord oldValue,
            IFaceletTagRecord newValue, CHANGE_TYPE changeType)
    {
      super(source);
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.changeType = changeType;
    }

    public IFaceletTagRecord getOldValue()
    {
      return oldValue;
    }

    public IFaceletTagRecord getNewValue()
    {
      return newValue;
    }

    public CHANGE_TYPE getChangeType()
    {
      return changeType;
    }
  }
}
