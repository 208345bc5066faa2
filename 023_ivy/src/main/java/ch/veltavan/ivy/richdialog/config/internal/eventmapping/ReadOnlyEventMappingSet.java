/*
 * Wraps a caller-supplied collection of event mappings as an event mapping set that reads but
 * never changes. Add and remove do nothing, while save, load and refresh throw
 * ResourceDataModelException with a message naming a binary rich dialog. The resource, project and
 * storage accessors all return null. The content can still be read through getEventMappings or
 * written out to a stream.
 */
package ch.veltavan.ivy.richdialog.config.internal.eventmapping;

import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.util.adapter.IvyAdapterManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class ReadOnlyEventMappingSet implements IEventMappingSet
{
  /**
   * Holds the caller's collection by reference, not a copy, so later changes the caller makes to
   * it show up in getEventMappings and write.
   */
  private Collection<IEventMapping> eventMappings;

  public ReadOnlyEventMappingSet(Collection<IEventMapping> _eventMappings)
  {
    // Checked only when assertions are enabled; otherwise a null is stored, and getEventMappings
    // then fails when HashSet is built from it.
    assert _eventMappings != null: "Parameter _eventMappings must not be null";
    eventMappings = _eventMappings;
  }

  @Override
  public IEventMapping addEventMapping(IWidgetEvent event, IEventMappingAction action)
  {
    // no-op
    return null;
  }

  @Override
  public Set<IEventMapping> getEventMappings()
  {
    // Builds a fresh snapshot set on each call; mappings that are equal collapse, e.g. a list of
    // three with two equal gives a set of two.
    return Collections.unmodifiableSet(new HashSet<>(eventMappings));
  }

  @Override
  public void removeEventMapping(IEventMapping mapping)
  {
    // no-op
  }

  public boolean hasChanged()
  {
    return false;
  }

  @Override
  public void save(IProgressMonitor monitor) throws ResourceDataModelException
  {
    // Fails whatever monitor is passed, including null.
    throw new ResourceDataModelException("Cannot save an event mapping set of a binary rich dialog");
  }

  @Override
  public void save() throws ResourceDataModelException
  {
    // Passes a null monitor, so this overload throws too.
    save(null);
  }

  @Override
  public void load(InputStream newContent) throws ResourceDataModelException
  {
    throw new ResourceDataModelException("Cannot load an event mapping set of a binary rich dialog");
  }

  @Override
  public void write(OutputStream output) throws IOException
  {
    // Writing still works although save fails, so the mappings can be exported to any stream.
    EventMappingWriter.writeMappings(eventMappings, output);
  }

  public boolean canModify(Object context)
  {
    return false;
  }

  public boolean isImmutable()
  {
    return true;
  }

  @Override
  public IResource getResource()
  {
    return null;
  }

  /**
   * Like the resource, none: the model comes from a binary dialog.
   */
  @Override
  public Resource resource()
  {
    return null;
  }

  @Override
  public Project project()
  {
    return null;
  }

  @Override
  public IDataModelStorage getStorage()
  {
    return null;
  }

  public DataModel getDataModelKind()
  {
    // Reports the event mapping model kind even though no resource or storage backs this set.
    return DataModel.RICH_DIALOG_EVENT_MAPPING;
  }

  public boolean isSynchron()
  {
    return false;
  }

  public void refresh() throws ResourceDataModelException
  {
    throw new ResourceDataModelException("Cannot refresh an event mapping set of a binary rich dialog");
  }

  public Object getAdapter(Class adapter)
  {
    // Adapter lookup goes to the shared IvyAdapterManager, with this set as the adaptable object.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }
}
