/*
 * Embeds a standard property sheet page in a tabbed property section. createControls builds the
 * page inside a flat form composite, setInput forwards each workbench selection to the page, and
 * refresh and dispose are passed on to it. The page is created together with the section, so
 * subclasses can set its sorter through the field before or after the controls exist.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A tabbed property section that shows a property sheet page, like the advanced section, whose
 * subclasses may also set the sorter of the page.
 */
public class SortablePropertySection extends AbstractPropertySection
{
  protected final SortablePropertySheetPage page = new SortablePropertySheetPage();

  @Override
  public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage)
  {
    super.createControls(parent, tabbedPropertySheetPage);
    Composite composite = getWidgetFactory().createFlatFormComposite(parent);
    page.createControl(composite);
    // Attaching all four edges at 0% and 100% stretches the page over the whole composite;
    // shouldUseExtraSpace returning true lets the section take the free height.
    FormData data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(0, 0);
    data.bottom = new FormAttachment(100, 0);
    page.getControl().setLayoutData(data);
  }

  @Override
  public void setInput(IWorkbenchPart part, ISelection selection)
  {
    super.setInput(part, selection);
    page.selectionChanged(part, selection);
  }

  @Override
  public void refresh()
  {
    page.refresh();
  }

  @Override
  public void dispose()
  {
    super.dispose();
    page.dispose();
  }

  @Override
  public boolean shouldUseExtraSpace()
  {
    return true;
  }

  /**
   * A property sheet page that lets others set its sorter.
   */
  protected static class SortablePropertySheetPage extends PropertySheetPage
  {
    /**
     * Overridden only to make the protected setSorter of PropertySheetPage public, so the section
     * and its subclasses can call it.
     */
    @Override
    public void setSorter(PropertySheetSorter sorter)
    {
      super.setSorter(sorter);
    }
  }
}
