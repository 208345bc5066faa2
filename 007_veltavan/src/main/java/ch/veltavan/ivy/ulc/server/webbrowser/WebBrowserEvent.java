package ch.veltavan.ivy.ulc.server.webbrowser;

import java.util.EventObject;

/**
 * An event of a web browser widget (the source), e.g. its location changed.
 */
public class WebBrowserEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public WebBrowserEvent(Object source)
  {
    super(source);
  }
}
