// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server;

import java.io.Serializable;
import java.net.URL;

/** The target of a hyperlink and whether it was visited. */
public class DefaultLinkModel implements Serializable
{
  private static final long serialVersionUID = 1L;

  private URL url;
  private boolean visited;

  public URL getURL() { return url; }
  public void setURL(URL url) { this.url = url; }
  public void setVisited(boolean visited) { this.visited = visited; }
}
