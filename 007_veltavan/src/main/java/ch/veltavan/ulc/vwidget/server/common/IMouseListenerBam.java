/*
 * Click listener whose event entity type is the generic parameter.
 */
package ch.veltavan.ulc.vwidget.server.common;

import java.util.EventListener;

public interface IMouseListenerBam<EventEntity> extends EventListener
{

  public void mouseClicked(MouseEventBam<EventEntity> t);

}
