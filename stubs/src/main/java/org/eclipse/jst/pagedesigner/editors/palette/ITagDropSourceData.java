// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

/** A dragged tag: its name and the prefix it gets by default. */
public interface ITagDropSourceData extends IDropSourceData
{
  String getTagName();

  String getDefaultPrefix();
}
