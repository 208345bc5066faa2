/*
 * Designer UI for offline Html Dialogs on JSF. It reuses the JSF designer behaviour but reports
 * the id JSFOffline and offers an offline layout provider.
 */
package ch.veltavan.ivy.designer.dialog.jsf.ui;

import ch.veltavan.ivy.designer.ui.view.IViewTechnologyDesignerUi;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.dialog.view.layout.HtmlViewLayoutProvider;
import ch.veltavan.ivy.dialog.view.layout.IViewLayoutProvider;
import ch.veltavan.ivy.dialog.view.layout.template.eclipse.EclipseTemplateRepo;

import org.eclipse.core.resources.IResource;

@SuppressWarnings("restriction")
public class JsfOfflineViewTechnologyDesignerUi extends JsfViewTechnologyDesignerUi implements
        IViewTechnologyDesignerUi
{

  @Override
  public String getViewTechId()
  {
    return "JSFOffline";
  }

  @Override
  public IViewLayoutProvider getViewLayoutProvider()
  {
    EclipseTemplateRepo repo = new EclipseTemplateRepo(WstTemplateFactory.create());
    return new HtmlViewLayoutProvider(repo).forOfflineDialogs();
  }

  @Override
  public boolean isResponsibleFor(IResource resource)
  {
    // Mirrors the parent's offline exclusion, so an offline Html Dialog resource is claimed here
    // and not by the plain JSF UI.
    return UserDialogUtil.isOfflineUserDialogResource(resource);
  }
  
}
