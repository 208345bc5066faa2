// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

/** The palette entry of the selection tool. */
public class SelectionToolEntry extends ToolEntry
{
  public SelectionToolEntry()
  {
    this("Select");
  }

  public SelectionToolEntry(String label)
  {
    super(label, null, null, null);
  }
}
