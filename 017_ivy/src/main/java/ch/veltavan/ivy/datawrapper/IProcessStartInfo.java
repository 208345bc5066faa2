/*
 * Reads a process start's GUID path and its event mappings.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;

import java.util.List;

/**
 * Interface to access process start infos.
 */
public interface IProcessStartInfo extends IElementInfo
{
  String getProcessStartGuidPath();
  /**
   * Returns only the mappings whose widget event action matches the given type.
   */
  List<IEventMapping> getEventMappings(final IWidgetEventAction.Type actionType);
}
