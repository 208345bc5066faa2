// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.core.resources.IProject;

/**
 * Finds the facelet tag libraries of a project and tells its listeners when they change. The
 * records are those of the last {@link #locate}.
 */
public abstract class AbstractFaceletTaglibLocator
{
  private final String id;
  private final String displayName;
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private boolean started;

  public AbstractFaceletTaglibLocator(String id, String displayName)
  {
    this.id = id;
    this.displayName = displayName;
  }

  public String getId()
  {
    return id;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void start(IProject initialContext)
  {
    started = true;
  }

  public void stop()
  {
    started = false;
  }

  public boolean isStarted()
  {
    return started;
  }

  /** the libraries of the project by URI */
  public Map<String, ? extends IFaceletTagRecord> locate(IProject project)
  {
    return doLocate(project);
  }

  protected abstract Map<String, ? extends IFaceletTagRecord> doLocate(IProject project);

  public void addListener(Listener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(Listener listener)
  {
    listeners.remove(listener);
  }

  /** tells every listener of the change */
  protected void fireChangeEvent(Listener.TaglibChangedEvent event)
  {
    for (Listener listener : listeners)
    {
      listener.changed(event);
    }
  }
}
