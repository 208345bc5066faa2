package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.OverridePmvConfiguration;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.ExternalOfflineViewPath;
import ch.veltavan.ivy.workflow.ITask;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class IvyJsfViewPathHelper
{
  /**
   * Marks internal facelet paths. isInternalViewPath relies on this prefix.
   */
  private static final String FACELET_PREFIX = "/ch.veltavan.view.path_info/";

  public static final String STATIC_VIEW = "/view";
  /**
   * The trailing slash keeps paths like "/viewer" from counting as static views.
   */
  public static final String FACES_STATIC_VIEW = "/view/";
  public static final String FACES_IVY_FORM = "/ivy-form/";

  public static String getFileName(String viewPath)
  {
    return StringUtils.substringAfterLast(viewPath, "/");
  }

  /**
   * Retrieves the URL, where the view defined in dialogConfig should be rendered to.
   *
   * @param dialogConfig the user dialog configuration, that should be rendered
   * @param instanceId the dialog runtime instance id
   * @param task the task the dialog is executed in, used for offline dialogs
   * @return the URL, where the view defined in dialogConfig should be rendered to.
   */
  public static String viewUrl(IUserDialog dialogConfig, String instanceId, ITask task)
  {
    String fileName = dialogConfig.getSimpleName() + ".xhtml";
    String externalViewPath = externalViewPath(dialogConfig, instanceId, fileName, task);
    // Example: context path "/app1", version "v2", instance "x7", dialog id "d", simple name "B"
    // gives "/app1/faces/instances/v2/x7/d/B.xhtml".
    return dialogConfig.getProcessModelVersion().getApplication().getContextPath() + "/faces" + externalViewPath;
  }

  public static String externalViewPath(IUserDialog dialogConfig, String instanceId, String fileName,
          ITask task)
  {
    // Offline paths are keyed by the task id, so task must not be null here. Online paths ignore
    // the task.
    if (dialogConfig.isOffline())
    {
      var viewPath = ExternalOfflineViewPath.fromPathElements(task.getId(), dialogConfig.getId(), fileName);
      return viewPath.asPathString();
    }
    else
    {
      return getExternalViewPath(instanceId, dialogConfig, fileName);
    }
  }

  /**
   * @param instanceId id of the used {@link DialogRuntime} instance
   * @param dialogConfig the used user dialog configuration
   * @param fileName file name of the associated view file
   * @return path to the file with name fileName in the context of the given dialog and dialog instance
   */
  public static String getExternalViewPath(String instanceId, IUserDialog dialogConfig, String fileName)
  {
    IProcessModelVersion pmv = dialogConfig.getProcessModelVersion();
    StringBuilder path = new StringBuilder();
    path.append("/instances");
    // Keep this layout in step with DialogRuntimeInstance, which reads the instance id as the
    // segment after the version.
    path.append('/').append(pmv.getVersionName());
    path.append('/').append(instanceId);
    path.append('/').append(dialogConfig.getId());
    path.append('/').append(fileName);
    return path.toString();
  }

  /**
   * @param dialogRuntime the {@link DialogRuntime} the view file belongs to
   * @param fileName file name of the associated view file
   * @return path to the file with name fileName in the context of the given dialog runtime
   */
  public static String getInternalViewPath(DialogRuntime dialogRuntime, String fileName)
  {
    // Uses the override PMV of the runtime's project, whereas the IUserDialog overload uses the
    // dialog's own PMV id.
    String pmvId = String.valueOf(OverridePmvConfiguration.getOverridePmv(IProcessModelVersion.of(dialogRuntime.getIvyProject().project())).getId());
    String dialogName = dialogRuntime.getDialogName();
    return FACELET_PREFIX + pmvId + "/" + dialogName + "/" + fileName;
  }

  /**
   * @param userDialog the used user dialog configuration
   * @param viewFileName file name of the associated view file
   * @return path to the file with name fileName in the context of the given dialog
   */
  public static String getInternalViewPath(IUserDialog userDialog, String viewFileName)
  {
    String pmvId = String.valueOf(userDialog.getProcessModelVersion().getId());
    String dialogName = userDialog.getId();
    return FACELET_PREFIX + pmvId + "/" + dialogName + "/" + viewFileName;
  }

  public static boolean isInternalViewPath(String path)
  {
    return Strings.CS.startsWith(path, FACELET_PREFIX);
  }

  public static boolean isStaticViewPath(String path)
  {
    return Strings.CS.startsWith(path, FACES_STATIC_VIEW);
  }

  public static boolean isIvyForm(String path)
  {
    return Strings.CS.startsWith(path, FACES_IVY_FORM);
  }

  public static String getStaticViewRelativPath(String path)
  {
    // Drops the first two segments, e.g. "/a/b/c/d.xhtml" gives "/view/c/d.xhtml". With two
    // segments or fewer the result is "/view/".
    return STATIC_VIEW + new RequestPath(path).subPath(2);
  }

  public static String getSystemRelativePath(String path)
  {
    return "/app" + new RequestPath(path).subPath(2);
  }

  private static final class RequestPath
  {
    private final String[] parts;

    private RequestPath(String path)
    {
      // Empty tokens are dropped, so leading or doubled slashes do not count as segments.
      this.parts = StringUtils.split(path, '/');
    }

    @SuppressWarnings("cast")
    private String subPath(int begin)
    {
      String[] subPath = (String[]) ArrayUtils.subarray(this.parts, begin, this.parts.length);
      return "/" + StringUtils.join(subPath, '/');
    }

  }
}
