/*
 * The drag and mouse event kinds used as keys for event handlers.
 */
package ch.veltavan.ivy.designer.webeditor.editors.events;

public enum HandlerType
{
  DragEntered, DragOver, DragExited, DragDropped, MouseMoved, MouseExited, MouseDoubleClicked, MouseDown;
  
  private HandlerType()
  {
  }
}
