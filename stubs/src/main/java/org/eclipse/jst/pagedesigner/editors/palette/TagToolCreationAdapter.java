// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.TagCreationAttribute;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/** The palette entry of a tag that can be dropped onto a page, with the attributes and template it gets. */
public class TagToolCreationAdapter extends ToolEntry implements ITagDropSourceData, IDropSourceDataProvider
{
  private final String namespace;
  private final String tagName;
  private final String defaultPrefix;
  private final List<TagCreationAttribute> attributes = new ArrayList<>();
  private String template;

  public TagToolCreationAdapter(String namespace, String tagName, String defaultPrefix, String label,
          String description, ImageDescriptor smallIcon, ImageDescriptor largeIcon)
  {
    super(label, description, smallIcon, largeIcon);
    this.namespace = namespace;
    this.tagName = tagName;
    this.defaultPrefix = defaultPrefix;
    setId(namespace + ":" + tagName);
  }

  @Override
  public String getNamespace()
  {
    return namespace;
  }

  @Override
  public String getTagName()
  {
    return tagName;
  }

  @Override
  public String getDefaultPrefix()
  {
    return defaultPrefix;
  }

  public List<TagCreationAttribute> getAttributes()
  {
    return attributes;
  }

  public String getTemplate()
  {
    return template;
  }

  public void setTemplate(String template)
  {
    this.template = template;
  }

  @Override
  public IDropSourceData getDropSourceData()
  {
    return this;
  }

  /** the creation data of a dragged tag: its attributes and template when it is a palette entry */
  public static MetadataTagDropSourceData createMdTagCreationProvider(ITagDropSourceData data, IDOMModel model)
  {
    if (data instanceof TagToolCreationAdapter entry)
    {
      return new MetadataTagDropSourceData(entry.getAttributes(), entry.getTemplate());
    }
    return new MetadataTagDropSourceData(null, null);
  }
}
