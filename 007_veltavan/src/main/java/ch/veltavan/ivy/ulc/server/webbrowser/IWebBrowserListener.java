package ch.veltavan.ivy.ulc.server.webbrowser;

import java.util.EventListener;

/**
 * Is told about the events of a web browser widget.
 */
public interface IWebBrowserListener extends EventListener
{
  /**
   * The browser loaded another location.
   */
  void locationChanged(WebBrowserEvent event);
}
