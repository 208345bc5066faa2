// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

/** An attribute (id and value) that a tag gets when it is dropped from the palette. */
public class TagCreationAttribute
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
