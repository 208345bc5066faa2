// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.List;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

/** A tag record made from JSF resources (e.g. composite components): a URI and its tags. */
public class JSFResourceBasedTagRecord implements IFaceletTagRecord
{
  private final String uri;
  private final List<FaceletTaglibTag> tags;
  private final TagRecordDescriptor descriptor;

  public JSFResourceBasedTagRecord(String uri, List<FaceletTaglibTag> tags, TagRecordDescriptor descriptor)
  {
    this.uri = uri;
    this.tags = List.copyOf(tags);
    this.descriptor = descriptor;
  }

  @Override
  public String getURI()
  {
    return uri;
  }

  @Override
  public FaceletTaglibTag getTag(String name)
  {
    for (FaceletTaglibTag tag : tags)
    {
      if (name != null && name.equals(tag.getTagName()))
      {
        return tag;
      }
    }
    return null;
  }

  @Override
  public List<FaceletTaglibTag> getTags()
  {
    return tags;
  }

  @Override
  public TagRecordDescriptor getDescriptor()
  {
    return descriptor;
  }
}
