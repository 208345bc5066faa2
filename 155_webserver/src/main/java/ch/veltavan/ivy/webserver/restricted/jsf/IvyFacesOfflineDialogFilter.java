package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.bpm.exec.restricted.IUserDialogStartConfig;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.UserDialogRuntimeCreator;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a fresh dialog runtime for offline dialog URLs from the task in the request context. It
 * checks that the path starts with the offline part and that a non-blank next part exists, and
 * answers otherwise with a bad request. It then builds the runtime from the task's user dialog
 * start configuration, the session and an entry path.
 */
public class IvyFacesOfflineDialogFilter extends IvyFacesFilter
{

  @Inject
  private UserDialogRuntimeCreator creator;

  @Override
  public DialogRuntime getDialogRuntime(HttpRequestContext requestContext) throws Exception
  {
    // peekPart inspects the part without consuming it; both format checks raise the same bad
    // request.
    if(!"offline".equals(requestContext.path().peekPart(0)))
    {
      throw RequestExceptionBuilder.badRequest().message("Wrong request path format").messageContentPath("WrongPathFormat").build();
    }

    String userDialogId = requestContext.path().getNextPart();
    if (StringUtils.isBlank(userDialogId))
    {
      throw RequestExceptionBuilder.badRequest().message("Wrong request path format").messageContentPath("WrongPathFormat").build();
    }

    // ITask and ISession must already be in the request context; getOrThrow fails otherwise.
    ITask task = requestContext.getOrThrow(ITask.class);
    String startRequestPath = task.getStart().getStartRequestPath();
    // Drops the last segment, e.g. "a/b/start.ivp" becomes "a/b"; without any slash the whole path
    // is kept.
    String entryPath = StringUtils.substringBeforeLast(startRequestPath, "/");
    UserDialogStart start =  getStartRef(task);

    return creator.createDialogRuntime(start, task, requestContext.getOrThrow(ISession.class), entryPath);
  }

  private static UserDialogStart getStartRef(ITask task)
  {
    IUserDialogStartConfig config = IUserDialogStartConfig.getUserDialogStartConfig(task);
    return config.getStartRef();
  }

}
