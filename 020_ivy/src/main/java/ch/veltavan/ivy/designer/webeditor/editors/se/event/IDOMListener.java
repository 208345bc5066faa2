package ch.veltavan.ivy.designer.webeditor.editors.se.event;

import java.util.Queue;

/**
 * Gets notified about changed DOM nodes.
 */
public interface IDOMListener
{
  /**
   * 
   * @param changes
   */
  void onNodeChanged(Queue<IDOMEvent> changes);
}
