/*
 * Supplies, for an embedded component's tag entity, a single attribute-group section built from
 * the given attribute names.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.ui.views.properties.tabbed.ISection;

/**
 * Creates a descriptor, that returns the {@link ISection}s for embedded components.
 */
@SuppressWarnings("restriction")
public class EmbeddedQuickEditTabSectionsDescriptor extends QuickEditTabSectionsDescriptor
{
  private final Entity fTagEntity;
  private final List<String> fSettingAttributes;

  /**
   * The attribute list is stored as given, not copied.
   */
  public EmbeddedQuickEditTabSectionsDescriptor(final Entity tagEntity, List<String> attributes)
  {
    this.fTagEntity = tagEntity;
    this.fSettingAttributes = attributes;
  }

  /**
   * Return the {@link ISection}s
   */
  @Override
  public List<ISection> getSections()
  {
    // Builds a new AttributeGroupSection on every call and wraps it in a fixed-size list of one.
    return Arrays.asList(new ISection[]{new AttributeGroupSection(fTagEntity, fSettingAttributes)});
  }

}
