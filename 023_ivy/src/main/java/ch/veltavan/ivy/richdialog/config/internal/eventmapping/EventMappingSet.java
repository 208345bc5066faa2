/*
 * Holds the event mappings of one resource as a sorted set, loaded from and written to its storage
 * through EventMappingReader and EventMappingWriter. Refreshing replaces the whole set, and saving
 * writes it in sorted order. Each edit calls setChanged so the base class knows the model has
 * changed.
 */
package ch.veltavan.ivy.richdialog.config.internal.eventmapping;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class EventMappingSet extends AbstractSavableResourceDataModel implements IEventMappingSet
{

  /**
   * A TreeSet with natural ordering treats two mappings whose compareTo returns 0 as one element.
   * For EventMapping, that means mapping strings that are equal when case is ignored.
   */
  private TreeSet<IEventMapping> eventMappings = new TreeSet<IEventMapping>();
    

  public EventMappingSet(IDataModelStorage storage, EventMappingSetManager manager)
  {
    super(storage, manager);
  }

  
  protected void doRefresh() throws ResourceDataModelException
  {
      try (InputStream fileContents = getStorage().getContents())
      {
        // Replaces the set rather than merging into it, so edits not yet saved are discarded. Any
        // failure becomes a ResourceDataModelException.
        eventMappings = new TreeSet<>(EventMappingReader.readEventMappings(fileContents));
      }
      catch (Exception ex)
      {
        throw new ResourceDataModelException("Cannot read rich dialog descriptor file",ex);
      }
  }

  

  protected void doSave() throws ResourceDataModelException
  {
      IProgressMonitor monitor = EclipseUtil.ensureProgressMonitor(null);
      try (OutputStream os = getStorage().getContentOutputStream(monitor))
      {
        EventMappingWriter.writeMappings(eventMappings, os);
      }
      catch (Exception ex)
      {
        throw new ResourceDataModelException("Cannot save rich dialog descriptor",ex);
      }
  }
  
  
  @Override
  public IEventMapping addEventMapping(IWidgetEvent event, IEventMappingAction action)
  {
    EventMapping newEventMapping = new EventMapping(event, action);
    eventMappings.add(newEventMapping);
    // Called even when add returned false because an equal mapping was already present.
    setChanged(this);
    return newEventMapping;
  }


  @Override
  public Set<IEventMapping> getEventMappings()
  {
     // A LinkedHashSet keeps the TreeSet's sorted order in the returned read-only snapshot.
     Set<IEventMapping> copy = new LinkedHashSet<IEventMapping>();
    copy.addAll(eventMappings);
    return Collections.unmodifiableSet(copy);
  }


  @Override
  public void removeEventMapping(IEventMapping mapping)
  {
    if (eventMappings.remove(mapping))
    {
      setChanged(this);
    }
  }
  
 
  
}
