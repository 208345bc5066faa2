// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.regions;

/** The types of the text regions of XML markup. */
public final class DOMRegionContext
{
  public static final String XML_TAG_OPEN = "XML_TAG_OPEN";
  public static final String XML_END_TAG_OPEN = "XML_END_TAG_OPEN";
  public static final String XML_TAG_NAME = "XML_TAG_NAME";
  public static final String XML_TAG_ATTRIBUTE_NAME = "XML_TAG_ATTRIBUTE_NAME";
  public static final String XML_TAG_ATTRIBUTE_EQUALS = "XML_TAG_ATTRIBUTE_EQUALS";
  public static final String XML_TAG_ATTRIBUTE_VALUE = "XML_TAG_ATTRIBUTE_VALUE";
  public static final String XML_TAG_CLOSE = "XML_TAG_CLOSE";
  public static final String XML_EMPTY_TAG_CLOSE = "XML_EMPTY_TAG_CLOSE";
  public static final String XML_CONTENT = "XML_CONTENT";
  public static final String XML_COMMENT_TEXT = "XML_COMMENT_TEXT";

  private DOMRegionContext()
  {
  }
}
