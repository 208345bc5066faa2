// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.HyperlinkEvent;
import com.solvozo.base.application.event.IHyperlinkListener;

/** Shows html text; activated links are told to the hyperlink listeners. */
public class ULCHtmlPane extends ULCTextComponent
{
  private static final long serialVersionUID = 1L;

  public ULCHtmlPane()
  {
  }

  public ULCHtmlPane(String text)
  {
    super(text);
  }

  public void addHyperlinkListener(IHyperlinkListener listener)
  {
    addListener(IHyperlinkListener.class, listener);
  }

  /** the user activated a link (error: it could not be followed) */
  protected void handleHyperlink(String url, String description, boolean error)
  {
    HyperlinkEvent event = new HyperlinkEvent(this, url, description);
    distributeToListeners(IHyperlinkListener.class, l -> {
      if (error)
      {
        l.linkError(event);
      }
      else
      {
        l.linkActivated(event);
      }
    });
  }
}
