// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import java.util.List;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.TagCreationAttribute;

/** The creation data of a dropped tag: the attributes it gets and the template put inside it. */
public class MetadataTagDropSourceData
{
  private final List<TagCreationAttribute> attributes;
  private final String template;

  public MetadataTagDropSourceData(List<TagCreationAttribute> attributes, String template)
  {
    this.attributes = attributes;
    this.template = template;
  }

  /** the attributes, or null when the tag gets none */
  public List<TagCreationAttribute> getAttributes()
  {
    return attributes;
  }

  /** the markup to put inside the tag, or null */
  public String getTemplate()
  {
    return template;
  }
}
