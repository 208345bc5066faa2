/*
 * LSP function "newCmsString" that opens the add-content-object dialog under a parent CMS object
 * whose URI is the payload. It derives the CMS from the context's project and resolves the parent
 * before touching the UI. It then runs the dialog synchronously on the SWT thread. Every path
 * returns null.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.create;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagementSystemMapper;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddContentObjectsImpl;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.lsp.common.function.FunctionContext;
import ch.veltavan.ivy.lsp.common.function.LspFunctionHandler;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class NewCmsStringFunction implements LspFunctionHandler<Void>
{
  private static final Logger LOGGER = Logger.getLogger(NewCmsStringFunction.class);

  @Override
  public boolean canHandle(String endpoint)
  {
    return "/ivy-inscription-lsp".equals(endpoint);
  }

  @Override
  public String kindId()
  {
    return "newCmsString";
  }

  @Override
  public Void run(FunctionContext action)
  {
    String parentURI = (String) action.payload();
    var cms = action.project().map(Project::of).map(Project::model).map(ContentManagementSystemMapper::from);
    // Without a CMS for the project, no dialog is shown.
    if (!cms.isPresent())
    {
      return null;
    }
    // Resolution runs on the calling thread, so an unknown, non-blank URI throws before any dialog
    // appears.
    ContentObject parentCo = resolve(cms.get(), parentURI);
    // execSync blocks until the dialog has run. Exceptions raised inside it are logged as a
    // warning instead of propagating out of run.
    SwtRunnable.execSync(() -> {
      try
      {
        Shell swtShell = EclipseUiUtil.getActiveWorkbenchShell();
        new AddContentObjectsImpl(parentCo, swtShell, addedCo -> {}).run();
      }
      catch(Exception ex)
      {
        LOGGER.warn("Couldn't add CMS string");
      }
    });
    return null;
  }

  /**
   * A blank uri maps to the root. Unlike OpenOrCreateCmsCategoryActionHandler.resolve, an unknown
   * uri throws NoSuchElementException instead of falling back to the root.
   */
  private static ContentObject resolve(ContentManagementSystem cm, String uri)
  {
    if (StringUtils.isBlank(uri))
    {
      return cm.root();
    }
    return cm.get(uri).orElseThrow();
  }
}
