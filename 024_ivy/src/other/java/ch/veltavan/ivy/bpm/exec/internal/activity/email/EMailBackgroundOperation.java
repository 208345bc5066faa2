/*
 * Sends one email activity's mail in the background. The constructor resolves the project's sender
 * setup, the application file area and the session's file area, so those lookups happen when the
 * operation is created. execute then builds a SendMailExpand from the request and the stored
 * settings and sends the message, unless the operation was already aborted. The mailer also gets a
 * callback that reports the abort state.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.email.EmailSetupConfiguration;
import ch.veltavan.ivy.email.EmailSetupProviderUtil;
import ch.veltavan.ivy.email.internal.SendMailExpand;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;

import java.io.File;
import java.util.concurrent.Callable;

public class EMailBackgroundOperation extends AbstractBackgroundOperation<Void>
{
  private EMailExecutorConfig config;
  private IProcessRequest request;
  private IResponse response;
  private EmailSetupConfiguration emailSetupConfiguration;
  private File fileArea;
  private File temporaryFileArea;

  public EMailBackgroundOperation(EMailExecutorConfig config, IIvyProject ivyProject, IApplication application,
          IProcessRequest request, IResponse response)
  {
    super(config.getError());
    this.config = config;
    this.request = request;
    this.response = response;
    emailSetupConfiguration = EmailSetupProviderUtil.getEmailSenderConfiguration(ivyProject);
    fileArea = application.getFileArea();
    // Taken for the session of the creating request, whereas fileArea is the application-wide
    // area.
    temporaryFileArea = application.getSessionFileArea(request.getSession());
  }

  @Override
  public Void execute() throws Exception
  {
    SendMailExpand mailer = createSendMail();
    if (mailer != null)
    {
      mailer.sendMessage();
    }
    return null;
  }

  private SendMailExpand createSendMail()
  {
    // If the operation is aborted before the mailer is built, execute returns null without sending
    // anything.
    if (isAborted())
    {
      return null;
    }
    return new SendMailExpand(request.getContentManagementSystem(), request, response, fileArea,
            temporaryFileArea, request.getContentLocale(), request.getRuntimeLog(RuntimeLogCategory.MAIL),
            config.getEMailConfig(), emailSetupConfiguration, createAbortCallback());
  }

  private Callable<Boolean> createAbortCallback()
  {
    // Reads isAborted() on every call, so an abort made after the mailer was created is still
    // reported.
    return new Callable<Boolean>()
    {
      @Override
      public Boolean call() throws Exception
      {
        return isAborted();
      }
    };
  }
}
