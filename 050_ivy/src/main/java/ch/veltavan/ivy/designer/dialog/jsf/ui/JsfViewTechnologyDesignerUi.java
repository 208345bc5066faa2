/*
 * Designer UI for the JSF view technology of Html Dialogs that are not offline. It supplies the id
 * JSF and the editor registered for view.xhtml files. It also gives a layout provider backed by
 * the WST HTML templates, and claims only non-offline Html Dialog resources.
 */
package ch.veltavan.ivy.designer.dialog.jsf.ui;

import ch.veltavan.ivy.designer.ui.view.IViewTechnologyDesignerUi;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.dialog.view.layout.HtmlViewLayoutProvider;
import ch.veltavan.ivy.dialog.view.layout.IViewLayoutProvider;
import ch.veltavan.ivy.dialog.view.layout.ViewLayoutProvider;
import ch.veltavan.ivy.dialog.view.layout.template.eclipse.EclipseTemplateRepo;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.core.resources.IResource;

/**
 * Designer ui support for the JSF view technology of Html Dialogs.
 */
@SuppressWarnings("restriction")
public class JsfViewTechnologyDesignerUi implements IViewTechnologyDesignerUi, ViewLayoutProvider
{
  /** {@inheritDoc} */
  public String getViewTechId()
  {
    return "JSF";
  }

  /** {@inheritDoc} */
  @Override
  public String getPreferredEditorId()
  {
    // Asks the workbench editor registry for the default editor of the file name view.xhtml, so
    // the preferred editor follows the editor associated with that name.
    return EclipseUiUtil.getActiveWorkbenchWindow().getWorkbench().getEditorRegistry().getDefaultEditor("view.xhtml").getId();
  }

  /** {@inheritDoc} */
  @Override
  public IViewLayoutProvider getViewLayoutProvider()
  {
      EclipseTemplateRepo repo = new EclipseTemplateRepo(WstTemplateFactory.create());
      return new HtmlViewLayoutProvider(repo);
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean isResponsibleFor(IResource resource)
  {
    // Offline dialogs are excluded here because the offline subclass claims them.
    if (UserDialogUtil.isHtmlDialog(resource) && !UserDialogUtil.isOfflineUserDialogResource(resource))
    {
      return true;
    }
    return false;
  }
}
