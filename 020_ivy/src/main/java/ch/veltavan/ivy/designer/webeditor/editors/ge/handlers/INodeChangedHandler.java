package ch.veltavan.ivy.designer.webeditor.editors.ge.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;

/**
 * Interface for handling nodes that have been modified
 */
public interface INodeChangedHandler
{
  /**
   * Handle change which has happened on a node
   *
   * @param event
   *          Event data
   */
  public void handle(IDOMEvent event);
}
