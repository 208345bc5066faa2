// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib;

/** A string value of a facelet tag library (with an optional id). */
public class IdentifiableStringValue
{
  private String id;
  private String value;

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
