/*
 * Handles the "openOrCreateCmsCategory" action for a CMS URI given as the payload. If the
 * project's content management system already holds an object at that URI, the CMS editor opens on
 * it. Otherwise the add-content-object dialog starts with the URI prefilled. The CMS is derived
 * from the selected project's model, and without one the action does nothing.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagementSystemMapper;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddContentObjectsImpl;
import ch.veltavan.ivy.designer.inscription.ui.view.action.open.OpenCmsEditor;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.IIvyProject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

public class OpenOrCreateCmsCategoryActionHandler extends SwtInscriptionActionHandler
{
  private static final String ID = "openOrCreateCmsCategory";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    // An empty Optional here means the project yields no CMS, which ends the action.
    var cms = selection.project().map(Project::of).map(Project::model).map(ContentManagementSystemMapper::from);
    if (cms.isEmpty())
    {
      return;
    }

    var ivyProject = IIvyProject.of(selection.project().get());
    var process = selection.process().get().getFullQualifiedName();
    var immutable = ivyProject.isImmutable();
    String pageUri = action.payload();
    if (cms.get().get(pageUri).isPresent())
    {
      // This path opens an existing object. The process's full qualified name and the project's
      // immutability are handed to the editor.
      new OpenCmsEditor(process, cms.get(), pageUri, immutable).call(EclipseUiUtil.getShell());
    }
    else
    {
      // The lookup above found nothing at pageUri, so resolve returns the CMS root as the parent
      // in this branch.
      ContentObject parentCo = resolve(cms.get(), pageUri);
      Shell swtShell = EclipseUiUtil.getActiveWorkbenchShell();
      // The added-object callback is empty, so nothing happens after the new entry is added.
      AddContentObjectsImpl contentObject = new AddContentObjectsImpl(parentCo, swtShell, addedCo -> {});
      contentObject.addPredefinedEntry(pageUri, "name");
      contentObject.run();
    }
  }

  /**
   * Returns the object at uri, or the root when uri is blank or no object exists there. For
   * example, "" or an absent path both give cm.root().
   */
  private static ContentObject resolve(ContentManagementSystem cm, String uri)
  {
    if (StringUtils.isBlank(uri))
    {
      return cm.root();
    }
    if (cm.get(uri).isPresent())
    {
      return cm.get(uri).get();
    }
    return cm.root();
  }
}
