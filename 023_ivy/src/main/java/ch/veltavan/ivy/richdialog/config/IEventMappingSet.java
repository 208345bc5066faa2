package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;

import java.util.Set;

/**
 * This interface represents the event mapping model. It contains all {@link IEventMapping}s assigned 
 * to a {@link IRichDialog}. To add or remove an {@link IEventMapping}, use the methods addEventMapping()
 * respectively removeEventMapping() of this interface.
 *   
 *
 */
public interface IEventMappingSet extends ISavableResourceDataModel {
  
  /**
   * Includes the leading dot. It is used both to create the file and to look it up, and it also
   * appears literally in the ULC source folder exclusions, so these must change together.
   */
  static final String EVENTMAPPINGFILE_EXTENSION = ".eventmappings";

  /**
   * @return The {@link IEventMapping}s assigned to this instance.
   */
  Set<IEventMapping> getEventMappings();

  /**
   * Adds a new {@link IEventMapping} to this {@link IEventMappingSet}
   */
  IEventMapping addEventMapping(IWidgetEvent event, IEventMappingAction action);
  
  /**
   * Removes the specified {@link IEventMapping} from this {@link IEventMappingSet}
   * 
   * @param eventMapping
   *          The {@link IEventMapping} to be removed.
   */
  void removeEventMapping(IEventMapping eventMapping);
  
}
