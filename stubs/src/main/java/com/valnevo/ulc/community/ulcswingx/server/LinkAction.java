// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server;

import com.solvozo.base.application.AbstractAction;
import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.event.ActionEvent;

/** The action of a hyperlink: it shows the link's target on the client and marks the link visited. */
public class LinkAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private final DefaultLinkModel linkModel;

  public LinkAction(DefaultLinkModel linkModel)
  {
    this.linkModel = linkModel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (linkModel.getURL() != null)
    {
      ClientContext.showDocument(linkModel.getURL().toExternalForm());
      linkModel.setVisited(true);
    }
  }
}
