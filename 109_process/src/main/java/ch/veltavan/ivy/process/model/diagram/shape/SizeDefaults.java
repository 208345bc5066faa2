/*
 * Picks the default size for a process node's diagram shape by testing the node's runtime class
 * against gateway, embedded event, dialog event, event and annotation types in turn, returning the
 * first match's constant; any other class, or a null node, gets DEFAULT.
 */
package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;

/**
 * A registry of standard sizes for shapes
 */
public interface SizeDefaults
{
  Size GATEWAY = new Size(32, 32);
  Size EVENT = new Size(30, 30);
  Size DIALOG_EVENT = new Size(26, 26);
  Size EMBEDDED_EVENT = new Size(26, 26);
  Size ANNOTATION = new Size(140, 60);
  Size DEFAULT = new Size(112, 60);

  static Size getSize(NodeElement node)
  {
    if (node == null)
    {
      return DEFAULT;
    }
    return getSize(node.getClass());
  }

  static Size getSize(Class<? extends NodeElement> nodeClass)
  {
    if (Gateway.class.isAssignableFrom(nodeClass))
    {
      return GATEWAY;
    }

    // The narrower event checks must stay before the Event check: if these types extend Event,
    // moving them later would give them 30x30 instead of 26x26.
    if (EmbeddedEvent.class.isAssignableFrom(nodeClass))
    {
      return EMBEDDED_EVENT;
    }
    if (DialogEvent.class.isAssignableFrom(nodeClass))
    {
      return DIALOG_EVENT;
    }
    if (Event.class.isAssignableFrom(nodeClass))
    {
      return EVENT;
    }

    if (ProcessAnnotation.class.isAssignableFrom(nodeClass))
    {
      return ANNOTATION;
    }

    // Reached by every class matching none of the tests above, for example a plain activity.
    return DEFAULT;
  }
}
