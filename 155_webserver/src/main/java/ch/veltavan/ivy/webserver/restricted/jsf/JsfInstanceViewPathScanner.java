/*
 * Parses the path of a request to a JSF dialog instance into a dialog runtime, a user dialog, and
 * either a view file name or a REST sub-path. A path with more than five parts and "rest" at peek
 * index 4 is treated as a REST call; any other path must have exactly five parts and name a view
 * file. Both forms share a prefix: a GUID for the dialog runtime, then the id of a user dialog in
 * the project of the process model version already in the request context. The finished scanner is
 * stored in the request context, where IvyRestServiceFilter reads it.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.IvyJsfViewPathHelper;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.request.RequestPath;
import ch.veltavan.util.GuidUtil;

import javax.servlet.ServletException;

import org.apache.commons.lang3.StringUtils;

public class JsfInstanceViewPathScanner
{
  private static final String REST = "rest";

  private final HttpRequestContext requestContext;

  private IUserDialog userDialog;
  private String viewFileName;
  private DialogRuntime dialogRuntime;
  /**
   * Set to true as soon as the REST branch starts, before its checks run. A scanner is only
   * returned once all of those checks pass.
   */
  private boolean isRestRequest;
  private String restPath;

  /**
   * Turns any RequestException from parsing into a ServletException, so callers handle a single
   * exception type.
   */
  public static JsfInstanceViewPathScanner scan(HttpRequestContext requestContext) throws ServletException
  {
    try
    {
      return new JsfInstanceViewPathScanner(requestContext).scan();
    }
    catch (RequestException ex)
    {
      throw new ServletException(ex);
    }
  }

  JsfInstanceViewPathScanner(HttpRequestContext requestContext)
  {
    this.requestContext = requestContext;
  }


  public String getInternalViewPath()
  {
    return IvyJsfViewPathHelper.getInternalViewPath(userDialog, viewFileName);
  }

  public DialogRuntime getDialogRuntimeOrNull()
  {
    return dialogRuntime;
  }

  public boolean isRestRequest()
  {
    return isRestRequest;
  }

  public String getRestPath()
  {
    return restPath;
  }

  private JsfInstanceViewPathScanner scan() throws RequestException
  {
    if (isRestRequestPath())
    {
      scanRestPath();
    }
    else
    {
      scanViewPath();
    }
    requestContext.set(JsfInstanceViewPathScanner.class, this);
    return this;
  }

  private boolean isRestRequestPath()
  {
    RequestPath path = requestContext.path();
    if (path.countParts() > 5 && REST.equals(path.peekPart(4)))
    {
      return true;
    }
    return false;
  }

  private void scanViewPath() throws RequestException
  {
    RequestPath path = requestContext.path();
    // The part count is checked before any part is consumed, so a malformed path fails without
    // looking up a runtime or a dialog.
    if (path.countParts() != 5)
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Wrong request path format")
              .messageContentPath("WrongPathFormat")
              .build();
    }

    scanPrefixPath();

    viewFileName = path.getNextPart();
    if (StringUtils.isBlank(viewFileName))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("View file missing")
              .messageContentPath("ViewFileMissing")
              .build();
    }
  }


  private void scanRestPath() throws RequestException
  {
    isRestRequest = true;

    scanPrefixPath();

    // Unlike a view request, a REST request needs a live runtime. scanPrefixPath can leave it
    // null, which view requests accept.
    if (dialogRuntime == null)
    {
      throw RequestExceptionBuilder.notFound()
              .message("Dialog Runtime no longer available")
              .messageContentPath("Dialog/NotAvailable")
              .build();
    }

    if (!REST.equals(requestContext.path().getNextPart()))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Wrong request path format")
              .messageContentPath("WrongPathFormat")
              .build();
    }
    // Everything after the literal "rest" part becomes the REST path handed to the Ajax handlers;
    // a blank remainder is rejected.
    restPath = requestContext.path().getRemaining();

    if (StringUtils.isBlank(restPath))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("REST path is missing")
              .messageContentPath("RestPathMissing")
              .build();
    }
  }


  private void scanPrefixPath() throws RequestException
  {
    RequestPath path = requestContext.path();
    if (!"instances".equals(path.peekPart(0)))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Wrong request path format")
              .messageContentPath("WrongPathFormat")
              .build();
    }
    String dialogRuntimeId = path.getNextPart();
    if (StringUtils.isBlank(dialogRuntimeId) || !GuidUtil.isGuid(dialogRuntimeId))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Requested dialog runtime id must be a GUID")
              .messageContentPath("Dialog/RequestMustBeGuid")
              .build();
    }

    // The runtime is fetched before the user dialog is resolved and may be null. The dialog lookup
    // respects overrides, and a data model failure during it becomes an internal server error.
    dialogRuntime = IvyJsfIntegrationHelper.getDialogRuntime(dialogRuntimeId);

    try
    {
      String userDialogId = path.getNextPart();
      IProjectUserDialogManager projectManager = IProjectUserDialogManager.of(
              requestContext.getOrThrow(IProcessModelVersion.class).project());
      userDialog =  projectManager.findUserDialogRespectOverrides(userDialogId);
      if (userDialog == null)
      {
        throw RequestExceptionBuilder.notFound()
                .message("Requested user dialog not found")
                .messageContentPath("Dialog/NotFound")
                .build();
      }
    }
    catch (ResourceDataModelException ex)
    {
      throw RequestExceptionBuilder.internalServerError(ex).build();
    }

    // the runtime must belong to the requested user dialog
    if (dialogRuntime != null && !dialogRuntime.getDialogConfig().equals(userDialog))
    {
      // The not-found message names the runtime id from the path. A null runtime never reaches
      // this point, so a view request for an unknown GUID still resolves its dialog.
      throw RequestExceptionBuilder.notFound()
              .message("Dialog with Id '${dialogId}' not found")
              .messageContentPath("Dialog/IdNotFound")
              .replace("dialogId", dialogRuntimeId)
              .build();
    }
  }
}
