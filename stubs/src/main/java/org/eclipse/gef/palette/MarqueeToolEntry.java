// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

/** The palette entry of the marquee (rubber band) selection tool. */
public class MarqueeToolEntry extends ToolEntry
{
  public MarqueeToolEntry()
  {
    this("Marquee");
  }

  public MarqueeToolEntry(String label)
  {
    super(label, null, null, null);
  }
}
