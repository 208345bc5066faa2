// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** A tag of a facelet tag library: name, handler class, source file, attributes. */
public class FaceletTaglibTag
{
  private String tagName;
  private String handlerClass;
  private IdentifiableStringValue source;
  private final EList<FaceletTaglibTagAttribute> attribute = new BasicEList<>();
  private final EList<Description> description = new BasicEList<>();

  public String getTagName()
  {
    return tagName;
  }

  public void setTagName(String tagName)
  {
    this.tagName = tagName;
  }

  public String getHandlerClass()
  {
    return handlerClass;
  }

  public void setHandlerClass(String handlerClass)
  {
    this.handlerClass = handlerClass;
  }

  public IdentifiableStringValue getSource()
  {
    return source;
  }

  public void setSource(IdentifiableStringValue source)
  {
    this.source = source;
  }

  public EList<FaceletTaglibTagAttribute> getAttribute()
  {
    return attribute;
  }

  public EList<Description> getDescription()
  {
    return description;
  }
}
