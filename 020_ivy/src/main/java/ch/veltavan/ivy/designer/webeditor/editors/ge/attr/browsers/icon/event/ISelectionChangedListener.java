/*
 * Callback that receives the newly selected icon element in an event.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.event;

public interface ISelectionChangedListener
{
  void onChange(IconSelectionEvent event);
}
