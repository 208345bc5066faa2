package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.event.IEventListener;

/**
 * Is told when the user asks to close a tab of a closeable tabbed pane.
 */
public interface IVetoableTabClosingListener extends IEventListener
{
  void tabCloseRequest(TabClosingRequestEvent event);
}
