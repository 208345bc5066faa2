package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Container of all data that specifies an BPM-Engine request.
 */
public final class BpmRequest extends CommonBpmRequest
{
  /**
   * process model name - optional -, if not present latest
   */
  public String processModelName = null;
  /**
   * process entry path in the pmv - can be qualified or not, not for a specific
   * user-dialog - e.g. "AllValuesTypes/MyPage/MyPage.ivc"
   */
  public ProcessEntryPath path;
  /**
   * any other request params, e.g. in urls after the task id parameter
   */
  public final Map<String, String> params = new HashMap<>();
  /**
   * is a task at ITaskService -> will get its state updated according to the
   * request. Typically set by {@link #setTask(ITask)}
   */
  public ITask task = null;
  /**
   * ProcessStart or user-dialog - indicates whether the Dialog should resumed
   * or not.
   */
  public boolean resume;

  private BpmRequest(ProcessEntryPath path)
  {
    this.path = path;
  }

  /**
   * set a task for this request. This will also put the "taskId" param to the
   * params
   * 
   * @param task
   */
  public void setTask(ITask task)
  {
    this.task = task;
    // The task id is also stored as a request parameter. A null task fails here on getId().
    this.params.put("taskId", Long.toString(task.getId()));
  }

  /**
   * Parse path parameters like
   * "Tutorial/11E9696EC2261572-f4-f5.ivp?bpmTaskId=187&referer=http://localhost:8080/ivy/ng/web/process-slent-step.html"
   * @param requestPath path with optional query
   * @return request with the path and the parsed params
   */
  public static BpmRequest parsePathParams(String requestPath)
  {
    // The part before the first '?' becomes the entry path; a string without '?' is used whole.
    BpmRequest request = new BpmRequest(new ProcessEntryPath(StringUtils.substringBefore(requestPath, "?")));

    int querySeparator = requestPath.indexOf('?');
    if (querySeparator > -1)
    {
      String rawQuery = requestPath.substring(querySeparator + 1);
      // Values are not URL-decoded, and later duplicate keys overwrite earlier ones. Example:
      // "a=1&b&c=x=y" gives a=1, b=null, and c=null, because "c=x=y" splits into three parts. An
      // empty query after '?' stores the key "" with a null value.
      Arrays.stream(rawQuery.split("&")).forEach(param -> {
        String[] parts = param.split("=");
        String value = parts.length == 2 ? parts[1] : null;
        request.params.put(parts[0], value);
      });
    }

    return request;
  }


}
