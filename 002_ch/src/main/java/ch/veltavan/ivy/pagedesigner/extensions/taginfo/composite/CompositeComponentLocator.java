/*
 * Supplies composite component tag records to the Facelet tag registry for one Ivy project and
 * keeps them current as workspace resources change. start registers a post-change workspace
 * listener that hands each resource delta to a CompositeComponentVisitor, and stop unregisters it.
 * doLocate builds the record map lazily through the model creator whenever the map is empty.
 * fireChangedEvents applies added, removed and changed records to that same map and forwards each
 * event to the registry's listeners.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite;

import ch.veltavan.ivy.dialog.jsf.taglib.FaceletLocatorExtension;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.AbstractFaceletTaglibLocator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.Listener;

public class CompositeComponentLocator extends AbstractFaceletTaglibLocator
{

  private final IIvyProject ivyProject;

  /**
   * Keyed by namespace URI and shared by doLocate, fireChangedEvents and setFaceletTagRecordMap;
   * the latter and doLocate replace the whole map rather than merging into it.
   */
  private Map<String, IFaceletTagRecord> tagRecords = new HashMap<>();

  private final CompositeComponentModelCreator modelCreator = new CompositeComponentModelCreator();

  private CompositeComponentResourceChangeListener listener;

  public CompositeComponentLocator(IIvyProject ivyProject)
  {
    super(CompositeComponentLocator.class.getCanonicalName(), "JSF Composite Component Locator");
    this.ivyProject = ivyProject;
  }

  @Override
  public void start(IProject initialContext)
  {
    // Registered for POST_CHANGE only, so deltas arrive after the workspace has applied the
    // changes.
    listener = new CompositeComponentResourceChangeListener();
    ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
    super.start(initialContext);
  }

  @Override
  public void stop()
  {
    // Guards against stop being called without a prior start.
    if (listener != null)
    {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
    }
    super.stop();
  }

  @Override
  protected Map<String, ? extends IFaceletTagRecord> doLocate(IProject project)
  {
    // An empty map, whether initial or emptied by removals, triggers a full rebuild; otherwise the
    // cached map is returned. The project argument is not used: records always come from the Ivy
    // project given at construction.
    if (tagRecords.isEmpty())
    {
      tagRecords = modelCreator.createTagRecords(ivyProject);
    }
    return tagRecords;
  }

  public void setFaceletTagRecordMap(Map<String, IFaceletTagRecord> map)
  {
    tagRecords = map;
  }

  public Map<String, IFaceletTagRecord> getTagRecords()
  {
    return tagRecords;
  }

  /**
   * The map is updated before each fireChangeEvent so listeners observe the new state when
   * notified.
   */
  public void fireChangedEvents(List<Listener.TaglibChangedEvent> taglibChangedEvents)
  {
    for (Listener.TaglibChangedEvent taglibChangedEvent : taglibChangedEvents)
    {
      IFaceletTagRecord oldValue = taglibChangedEvent.getOldValue();
      IFaceletTagRecord newValue = taglibChangedEvent.getNewValue();
      switch (taglibChangedEvent.getChangeType())
      {
        case ADDED:
          if (newValue != null)
          {
            tagRecords.put(newValue.getURI(), newValue);
          }
          break;
        case REMOVED:
          tagRecords.remove(oldValue.getURI());
          break;
        case CHANGED:
          if (newValue != null)
          {
            // CHANGED keeps the old record's URI as the key, so the new record is stored under the
            // previous URI.
            tagRecords.put(oldValue.getURI(), newValue);
          }
          break;
        default:
          break;
      }
      fireChangeEvent(taglibChangedEvent);
    }

  }

  public CompositeComponentModelCreator getModelCreator()
  {
    return modelCreator;
  }

  /**
   * Adapts the given workspace project to an Ivy project and creates one locator for it.
   */
  public static class Factory implements FaceletLocatorExtension.TaglibLocatorFactory
  {

    @Override
    public AbstractFaceletTaglibLocator createLocator(IProject project)
    {
      IIvyProject ivyProject = IIvyProject.of(project);
      return new CompositeComponentLocator(ivyProject);
    }

  }

  private class CompositeComponentResourceChangeListener implements IResourceChangeListener
  {

    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
      try
      {
        IResourceDelta delta = event.getDelta();
        if (delta != null)
        {
          // The visitor receives the enclosing locator instance; a null delta is skipped and a
          // CoreException during traversal is swallowed.
          delta.accept(new CompositeComponentVisitor(CompositeComponentLocator.this));
        }
      }
      catch (CoreException e)
      {
        // ignore
      }
    }

  }

}
