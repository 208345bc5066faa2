// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** A link in an html pane was activated, or could not be followed. */
public class HyperlinkEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final String url;
  private final String description;

  public HyperlinkEvent(Object source, String url, String description)
  {
    super(source);
    this.url = url;
    this.description = description;
  }

  public String getUrl()
  {
    return url;
  }

  public String getDescription()
  {
    return description;
  }
}
