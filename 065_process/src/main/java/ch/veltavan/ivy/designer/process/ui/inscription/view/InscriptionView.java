/*
 * Hosts one tabbed property sheet page for every part instead of a page per part:
 * createDefaultPage builds the page with a fixed contributor id and registers a window-wide
 * selection listener, while doCreatePage returns null, so PageBookView falls back to that default
 * page. A structured selection whose first element is a ZObject, or a BaseElement turned into its
 * ZObject, is forwarded to the page. dispose removes the listener before the superclass teardown.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.BaseElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * View that shows the inscription properties of the selected process element.
 */
public class InscriptionView extends PageBookView
{
  /**
   * Id the tabbed property framework uses to look up the tabs and sections contributed for this
   * page.
   */
  public static final String PROPERTY_CONTRIBUTOR_ID = "ch.veltavan.ivy.process.model.properties";
  private TabbedPropertySheetPage propertyPage;
  /**
   * Created with the view but registered only once the default page is built.
   */
  private SelectionListener selectionListener = new SelectionListener();

  @Override
  public void setFocus()
  {
  }

  @Override
  protected IPage createDefaultPage(PageBook book)
  {
    propertyPage = new TabbedPropertySheetPage(new ITabbedPropertySheetPageContributor()
      {
        @Override
        public String getContributorId()
        {
          return PROPERTY_CONTRIBUTOR_ID;
        }
      });
    // Gives the page its page site before its control is created in the page book.
    initPage(propertyPage);
    propertyPage.createControl(getPageBook());
    getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);
    return propertyPage;
  }

  @Override
  protected PageRec doCreatePage(IWorkbenchPart part)
  {
    return null;
  }

  @Override
  protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord)
  {
  }

  @Override
  protected IWorkbenchPart getBootstrapPart()
  {
    return null;
  }

  @Override
  protected boolean isImportant(IWorkbenchPart part)
  {
    // Only parts from the editor with this site id are tracked by the page book; they still share
    // the default page.
    return "ch.veltavan.glsp.eclipse.editor".equals(part.getSite().getId());
  }

  @Override
  public void dispose()
  {
    getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
    super.dispose();
  }

  private void select(ZObject object)
  {
    // No source part is passed; the page receives a one-element selection.
    propertyPage.selectionChanged(null, new StructuredSelection(object));
  }

  private final class SelectionListener implements ISelectionListener
  {
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
      // Non-structured selections, empty ones (first element null) and elements of other types are
      // ignored, so the page keeps showing the last forwarded object.
      if (selection instanceof IStructuredSelection)
      {
        Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
        if (selectedElement instanceof ZObject)
        {
          select((ZObject) selectedElement);
        }
        else if (selectedElement instanceof BaseElement)
        {
          select(((BaseElement) selectedElement).getLegacyAPI().getZObject());
        }
      }
    }
  }
}
