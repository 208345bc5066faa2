package ch.veltavan.ivy.dialog.execution.jsf.controller;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Path (below the faces servlet) of a view of an offline dialog:
 * <code>/offline/task/&lt;taskId&gt;/&lt;dialogId&gt;/&lt;fileName&gt;</code>, e.g.
 * "/offline/task/42/ns.Form/Form.xhtml". Offline views are found by the task they belong to, not by
 * a dialog runtime instance.
 */
public class ExternalOfflineViewPath
{
  private static final String OFFLINE_TASK_PREFIX = "/offline/task/";

  private final String taskId;
  private final String dialogId;
  private final String fileName;

  private ExternalOfflineViewPath(String taskId, String dialogId, String fileName)
  {
    this.taskId = taskId;
    this.dialogId = dialogId;
    this.fileName = fileName;
  }

  public static ExternalOfflineViewPath fromPathElements(long taskId, String dialogId, String fileName)
  {
    return new ExternalOfflineViewPath(String.valueOf(taskId), dialogId, fileName);
  }

  /**
   * The task id is the segment after "/offline/task/", the file name the last segment and the
   * dialog id all between them.
   *
   * @throws IllegalArgumentException if the path is no offline view path
   */
  public static ExternalOfflineViewPath fromPathString(String path)
  {
    if (!isOfflinePath(path))
    {
      throw new IllegalArgumentException("'" + path + "' is not an offline view path");
    }
    String rest = StringUtils.removeStart(path, OFFLINE_TASK_PREFIX);
    String taskId = StringUtils.substringBefore(rest, "/");
    String dialogAndFile = StringUtils.substringAfter(rest, "/");
    String dialogId = StringUtils.substringBeforeLast(dialogAndFile, "/");
    String fileName = StringUtils.substringAfterLast(dialogAndFile, "/");
    return new ExternalOfflineViewPath(taskId, dialogId, fileName);
  }

  public static boolean isOfflinePath(String path)
  {
    return Strings.CS.startsWith(path, OFFLINE_TASK_PREFIX);
  }

  public String getTaskId()
  {
    return taskId;
  }

  public String getDialogId()
  {
    return dialogId;
  }

  public String asPathString()
  {
    return OFFLINE_TASK_PREFIX + taskId + "/" + dialogId + "/" + fileName;
  }

  @Override
  public String toString()
  {
    return asPathString();
  }
}
