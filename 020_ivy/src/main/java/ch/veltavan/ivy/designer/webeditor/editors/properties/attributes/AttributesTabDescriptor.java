/*
 * Registers the "Attributes" tab of the web editor's tabbed properties view, which holds one
 * advanced table-style property section. Tab and section are tied together by id: the section
 * names the tab's id as its target, and its own id is built from it. When the section creates its
 * controls, it gives the page an AttributePropertySourceProvider, so the table shows the selected
 * tag's attributes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.attributes;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.AbstractSectionDescriptor;
import org.eclipse.ui.views.properties.tabbed.AbstractTabDescriptor;
import org.eclipse.ui.views.properties.tabbed.AdvancedPropertySection;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The "Attributes" tab of the web editor's properties: a property sheet of all attributes of the
 * selected tag.
 */
public class AttributesTabDescriptor extends AbstractTabDescriptor
{
  private static final String TAB_ID = "ch.veltavan.ivy.designer.webeditor.properties.attributes";

  public AttributesTabDescriptor()
  {
    setSectionDescriptors(List.of(new AttributesSectionDescriptor()));
  }

  @Override
  public String getCategory()
  {
    return "webeditor";
  }

  @Override
  public String getId()
  {
    return TAB_ID;
  }

  @Override
  public String getLabel()
  {
    return "Attributes";
  }

  private static class AttributesSectionDescriptor extends AbstractSectionDescriptor
  {
    @Override
    public String getId()
    {
      // Yields TAB_ID followed by ".section", so the section id never equals the tab id.
      return TAB_ID + ".section";
    }

    @Override
    public ISection getSectionClass()
    {
      return new AttributesSection();
    }

    @Override
    public String getTargetTab()
    {
      // Has to match the tab's getId(), or the tabbed properties framework places the section in
      // no tab.
      return TAB_ID;
    }
  }

  private static class AttributesSection extends AdvancedPropertySection
  {
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage)
    {
      super.createControls(parent, tabbedPropertySheetPage);
      // The provider is set only after super.createControls, because that call creates the page
      // this line uses.
      page.setPropertySourceProvider(new AttributePropertySourceProvider());
    }
  }
}
