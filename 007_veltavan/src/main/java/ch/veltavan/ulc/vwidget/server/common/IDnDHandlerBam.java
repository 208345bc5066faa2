/*
 * Receives drag-start and drop notifications with components that AbstractULCComponentBam resolves
 * from client ids.
 */
package ch.veltavan.ulc.vwidget.server.common;

import com.solvozo.base.application.ULCComponent;

public interface IDnDHandlerBam
{
  void dragStarted(ULCComponent sourceComponent);

  void dropDone(ULCComponent sourceComponent, ULCComponent targetComponent);
}
