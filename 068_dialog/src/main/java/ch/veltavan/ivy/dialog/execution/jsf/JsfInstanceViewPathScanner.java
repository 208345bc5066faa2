/*
 * Parses the path info of a JSF request of the form
 * /instances/app/pmv/dialogRuntimeId/userDialog/viewFile, or the same prefix followed by
 * /rest/..., into the process model version, user dialog, optional dialog runtime and view file or
 * REST path. The static scan factory validates the prefix shared by both forms, then the view or
 * REST tail, turning each mismatch into a RequestException that surfaces as a ServletException.
 * After a successful scan the instance is stored as a request attribute so that later code on the
 * same request can fetch it through current() without parsing again.
 */
package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.util.GuidUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Path scanner for jsf view paths.
 * <p>
 * View path format: /instances/[app]/[pmv]/[dialogRuntimeId]/[userDialogPath]/[viewFilePath]
 */
public class JsfInstanceViewPathScanner {

  /**
   * Request attribute key under which a successful scan stores the scanner; current() reads the
   * same key.
   */
  private static final String REQUEST_ATTRIBUTE_NAME = JsfInstanceViewPathScanner.class.getName();

  private IApplicationConfigurationManager applicationConfigurationManager;
  private HttpServletRequest request;

  private IProcessModelVersion processModelVersion;
  private IUserDialog userDialog;
  private String viewFileName;
  private DialogRuntime dialogRuntime;
  private boolean isRestRequest;
  private String restPath;

  /**
   * Entry point; the scanner is only published on the request when every check passes, otherwise
   * the RequestException is wrapped and nothing is stored.
   */
  public static JsfInstanceViewPathScanner scan(HttpServletRequest wrappedHttpRequest, IApplicationConfigurationManager applicationConfigurationManager)
          throws ServletException {
    try {
      return new JsfInstanceViewPathScanner(wrappedHttpRequest, applicationConfigurationManager).scan();
    } catch (RequestException ex) {
      throw new ServletException(ex);
    }
  }

  /**
   * Returns null if scan was not run, or failed, for this request.
   */
  public static JsfInstanceViewPathScanner current(HttpServletRequest httpRequest) {
    return (JsfInstanceViewPathScanner) httpRequest.getAttribute(REQUEST_ATTRIBUTE_NAME);
  }

  JsfInstanceViewPathScanner(HttpServletRequest request, IApplicationConfigurationManager applicationConfigurationManager) {
    this.request = request;
    this.applicationConfigurationManager = applicationConfigurationManager;
  }

  /**
   * Only meaningful after a view scan; for REST requests viewFileName stays null.
   */
  public String getInternalViewPath() {
    return IvyJsfViewPathHelper.getInternalViewPath(userDialog, viewFileName);
  }

  /**
   * Null when no runtime matches the GUID segment; view requests accept that, REST requests are
   * rejected earlier.
   */
  public DialogRuntime getDialogRuntimeOrNull() {
    return dialogRuntime;
  }

  public IWorkflowProcessModelVersion getProcessModelVersion() {
    return WorkflowNavigationUtil.getWorkflowProcessModelVersion(processModelVersion);
  }

  public boolean isRestRequest() {
    return isRestRequest;
  }

  public String getRestPath() {
    return restPath;
  }

  /**
   * The attribute is set only after parsing succeeds, so a failed scan leaves no half-filled
   * scanner on the request.
   */
  private JsfInstanceViewPathScanner scan() throws RequestException {
    // String.split drops trailing empty strings, so "/instances/a/p/id/d/v" yields 7 segments with
    // an empty first one, while a trailing slash after the dialog yields 6 and is rejected.
    String[] pathSegments = request.getPathInfo().split("/");
    if (isRestRequestPath(pathSegments)) {
      scanRestPath(pathSegments);
    } else {
      scanViewPath(pathSegments);
    }
    request.setAttribute(REQUEST_ATTRIBUTE_NAME, this);
    return this;
  }

  private boolean isRestRequestPath(String[] pathSegments) {
    // Needs at least one segment after "rest": "/instances/a/p/id/d/rest/x" gives 8 segments with
    // index 6 "rest"; exactly 7 segments with "rest" at index 6 is treated as a view file named
    // "rest".
    if (pathSegments.length > 7 && "rest".equals(pathSegments[6])) {
      return true;
    }
    return false;
  }

  private void scanViewPath(String[] pathSegments) throws RequestException {
    // Exactly seven segments: empty, "instances", app, pmv, runtime GUID, dialog, view file.
    if (pathSegments.length != 7) {
      throw RequestException.badRequest().withMessage("Wrong request path format").build();
    }
    scanPrefixPath(pathSegments);
    
    if (StringUtils.isBlank(pathSegments[6])) {
      throw RequestException.badRequest().withMessage("View file missing").build();
    }
    viewFileName = pathSegments[6];
  }

  /**
   * The flag is set before validation, so it is already true if a later check throws.
   */
  private void scanRestPath(String[] pathSegments) throws RequestException {
    isRestRequest = true;
    scanPrefixPath(pathSegments);

    // Unlike view requests, a REST request cannot proceed without a live dialog runtime.
    if (dialogRuntime == null) {
      throw RequestException.notFound().withMessage("Dialog Runtime no longer available").build();
    }

    // Rejoins everything after "rest", e.g. segments [..., "rest", "items", "42"] become
    // "items/42".
    restPath = StringUtils.join(pathSegments, "/", 7, pathSegments.length);
    if (StringUtils.isBlank(restPath)) {
      throw RequestException.badRequest().withMessage("Rest path missing").build();
    }
  }

  /**
   * Checks run in path order, so the first bad segment decides the error; application and pmv
   * lookups must succeed before the dialog can be resolved from the pmv.
   */
  private void scanPrefixPath(String[] pathSegments) throws RequestException {
    if (StringUtils.isNotBlank(pathSegments[0])) {
      throw RequestException.badRequest().withMessage("Wrong request path format").build();
    }

    if (!"instances".equals(pathSegments[1])) {
      throw RequestException.badRequest().withMessage("Wrong request path format").build();
    }

    IApplication application = applicationConfigurationManager.findApplication(pathSegments[2]);
    if (application == null) {
      throw RequestException.notFound()
              .withMessage("Application with name ''{0}''")
              .withArgument(pathSegments[2])
              .build();
    }

    processModelVersion = application.findProcessModelVersion(pathSegments[3]);
    if (processModelVersion == null) {
      throw RequestException.notFound()
              .withMessage("Process model version ''{0}'' not found")
              .withArgument(pathSegments[3])
              .build();
    }

    // The GUID is checked before the runtime lookup; a valid GUID with no runtime leaves
    // dialogRuntime null rather than failing here.
    if (StringUtils.isBlank(pathSegments[4]) || !GuidUtil.isGuid(pathSegments[4])) {
      throw RequestException.badRequest()
              .withMessage("''{0}'' must be a GUID")
              .withArgument(pathSegments[4])
              .build();
    }
    dialogRuntime = IvyJsfIntegrationHelper.getDialogRuntime(pathSegments[4]);

    // A data model failure while resolving the dialog is reported as a server error, not as a bad
    // request.
    try {
      userDialog = UserDialogNavigationUtil.getUserDialogProjectManager(processModelVersion).findUserDialog(pathSegments[5]);
      if (userDialog == null) {
        throw RequestException.notFound()
                .withMessage("User dialog not ''{0}'' not found")
                .withArgument(pathSegments[5])
                .build();
      }
    } catch (ResourceDataModelException ex) {
      throw RequestException.internalServerError(ex).build();
    }

    // A runtime found by GUID must belong to the dialog named in the path; a mismatch is answered
    // as if the runtime did not exist.
    if (dialogRuntime != null && !dialogRuntime.getDialogConfig().equals(userDialog)) {
      throw RequestException.notFound()
              .withMessage("Dialog runtime ''{0}'' not found")
              .withArgument(pathSegments[4])
              .build();
    }
  }
}
