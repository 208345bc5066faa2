// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.dtinfo;

/** The design-time info of a tag (the value of its "dt-info" trait). */
public class DTInfo
{
  private TagConvertInfo tagConvertInfo;

  public TagConvertInfo getTagConvertInfo()
  {
    return tagConvertInfo;
  }
}
