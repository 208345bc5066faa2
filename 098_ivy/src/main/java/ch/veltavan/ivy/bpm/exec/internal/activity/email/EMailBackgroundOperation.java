/*
 * Sends one email as a background operation of a process step. execute() builds a macro expander
 * for the request, fills the headers through MessageHeaders and sets a text or HTML body, turning
 * CMS image references in HTML into inline attachments. It then evaluates each configured
 * attachment script, converts the results through AttachmentHandler and sends the message with a
 * MailClient that is closed afterwards. Every macro expansion reads the expander that execute()
 * stores in a field, so expandMacro only works once execute() has set it.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.mail.MailAttachment;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.mail.MailClientConfigProvider;
import ch.veltavan.ivy.mail.MailIvyScriptObjectEnvironment;
import ch.veltavan.ivy.mail.MailMessage;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironmentContext;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.inject.Provider;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("restriction")
public class EMailBackgroundOperation extends AbstractBackgroundOperation<Void>
{
  private EMailExecutorConfig config;
  private IProcessRequest request;
  private IResponse response;
  private File permanentFileArea;
  private File temporaryFileArea;
  /**
   * Set at the start of execute(), not in the constructor; expandInternal reads it.
   */
  private IStatefulMacroExpander macroExpander;

  private final IIvyProject ivyProject;
  private final Provider<BpmIvyScriptExecutor> scriptExecutor;
  /**
   * Process data bound as the in variable of every attachment script.
   */
  private final Object in;

  public EMailBackgroundOperation(EMailExecutorConfig config, IIvyProject ivyProject, IApplication application,
          Provider<BpmIvyScriptExecutor> ivyScriptExecutor, Object in, IProcessRequest request, IResponse response)
  {
    // The error settings of the step configuration go to the base class.
    super(config.getError());
    this.config = config;
    this.request = request;
    this.response = response;

    // Both file areas are fixed at construction; the temporary one belongs to the session of the
    // request, and AttachmentHandler searches it before the permanent one.
    permanentFileArea = application.getFileArea();
    temporaryFileArea = application.getSessionFileArea(request.getSession());

    this.ivyProject = ivyProject;
    this.scriptExecutor = ivyScriptExecutor;
    this.in = in;
  }

  @Override
  public Void execute() throws Exception
  {
    // An aborted operation sends nothing.
    if (isAborted())
    {
      return null;
    }
    macroExpander = MacroExpanderFactory.createMacroExpanderWithState(request, response);

    var mailConfig = config.getEMailConfig();
    var contentObjectHandler = new AttachmentHandler(ContentManagementManager.current(), request.getContentLocale(),
            temporaryFileArea, permanentFileArea, mailConfig.failIfAttachmentIsMissing());
    var headers = mailConfig.getHeaders();
    var messageHeaders = new MessageHeaders(this::expandMacro, () -> MailClientConfigProvider.to(ivyProject));

    // try-with-resources closes the client after sending, and also when building or sending
    // throws.
    try (var mailClient = MailClient.create();)
    {
      var messageBuilder = MailMessage.create();
      // Headers are set first, then the body with its inline images, then the configured
      // attachments.
      messageHeaders.set(headers, messageBuilder);
      setMessage(mailConfig, contentObjectHandler, messageBuilder);
      messageBuilder.attachments(toAttachments(mailConfig, contentObjectHandler));
      var message = messageBuilder.toMailMessage();

      mailClient.send(message);
    }
    return null;
  }

  private void setMessage(EMailConfig mailConfig, AttachmentHandler contentObjectHandler,
          MailMessage.Builder messageBuilder)
  {
    var msg = expandMacro(mailConfig.getMessage().getRawMacro());
    // Only HTML bodies get CMS images inlined; any other content type is sent as plain text
    // without that rewriting.
    if (MailContentType.HTML.equals(mailConfig.getContentType()))
    {
      var result = new CmsImageEmbedder(msg).inline();
      messageBuilder.htmlContent(result.newContent);

      // Each distinct CMS path found by the embedder becomes one attachment whose content id
      // matches the cid: reference written into the HTML.
      var inlineImageAttachments = result.images.stream().map(inlineImage -> contentObjectHandler.toInlineAttachment(
              inlineImage.contentId, inlineImage.cmsPath)).collect(Collectors.toList());
      messageBuilder.attachments(inlineImageAttachments);
    }
    else
    {
      messageBuilder.textContent(msg);
    }
  }

  private List<MailAttachment> toAttachments(EMailConfig mailConfig, AttachmentHandler contentObjectHandler)
  {
    // A script result may give zero, one or many attachments; flatMap merges what
    // AttachmentHandler yields for Files, Optionals and Collections into one list.
    return mailConfig.getAttachments().stream()
            .map(IvyScriptExpression::getRawExpression)
            .map(this::executeScript)
            .flatMap(contentObjectHandler::toAttachment)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  private String expandMacro(String macro)
  {
    // When a scripting environment is active, it is wrapped in a MailIvyScriptObjectEnvironment
    // for the expansion; the finally block pops it again so the environment stack stays balanced
    // even if expansion throws.
    var ivyScriptObjectEnvironment = IIvyScriptObjectEnvironment.current();
    if (ivyScriptObjectEnvironment == null)
    {
      return expandInternal(macro);
    }

    IvyScriptObjectEnvironmentContext.pushIvyScriptObjectEnvironment(new MailIvyScriptObjectEnvironment(
            ivyScriptObjectEnvironment));
    try
    {
      return expandInternal(macro);
    }
    finally
    {
      IvyScriptObjectEnvironmentContext.popIvyScriptObjectEnvironment();
    }
  }

  private String expandInternal(String macro)
  {
    try
    {
      // The MIME type of the configured content type is passed to the expander, so a macro is
      // expanded for HTML or for text as the body needs.
      var mimeType = config.getEMailConfig().getContentType().type();
      return macroExpander.expandMacros(macro, mimeType);
    }
    catch (MacroException ex)
    {
      // MacroException is checked; wrapping it lets this method serve as the UnaryOperator that
      // MessageHeaders calls.
      throw new IllegalStateException(ex);
    }
  }

  private Object executeScript(String expression)
  {
    // An executor is fetched from the provider for each expression.
    var scriptResult = this.scriptExecutor.get()
            .withValueForInVariable(in)
            .forScript(new IvyScriptCode(expression)).execute();
    return scriptResult.getResult();
  }

  /**
   * Applies the header macros to a message builder; it receives the macro expander and the test
   * recipient as functions and holds no other state of the operation.
   */
  static class MessageHeaders
  {
    private UnaryOperator<String> macroExpander;
    private Supplier<String> testTo;

    MessageHeaders(UnaryOperator<String> macroExpander, Supplier<String> testTo)
    {
      this.macroExpander = macroExpander;
      this.testTo = testTo;
    }

    void set(Headers headers, MailMessage.Builder messageBuilder)
    {
      var from = expandMacro(headers.getFrom().getRawMacro());
      // An empty From is skipped, so the builder gets no sender from here.
      if (StringUtils.isNotEmpty(from))
      {
        messageBuilder.from(from);
      }
      setRecipients(headers, messageBuilder);
      messageBuilder.subject(expandMacro(headers.getSubject().getRawMacro()));
    }

    private String expandMacro(String macro)
    {
      return macroExpander.apply(macro);
    }

    private void setRecipients(Headers headers, MailMessage.Builder messageBuilder)
    {
      var to = expandMacro(headers.getTo().getRawMacro());
      if (EngineMode.isEmbeddedInDesigner() && StringUtils.isEmpty(to))
      {
        // in the designer an empty "to" falls back to the test recipient
        recipient(testTo, messageBuilder::to);
      }
      else
      {
        addRecipients(to, messageBuilder::to);
      }
      // CC, BCC and Reply-To are expanded the same way but have no test-recipient fallback; an
      // empty expansion adds nothing.
      recipient(headers.getCC()::getRawMacro, messageBuilder::cc);
      recipient(headers.getBCC()::getRawMacro, messageBuilder::bcc);
      recipient(headers.getReplyTo()::getRawMacro, messageBuilder::replyTo);
    }

    private void recipient(Supplier<String> recipientSupplier, Consumer<String> recipientConsumer)
    {
      addRecipients(expandMacro(recipientSupplier.get()), recipientConsumer);
    }

    private void addRecipients(String recipient, Consumer<String> recipientConsumer)
    {
      if (StringUtils.isEmpty(recipient))
      {
        return;
      }
      String[] mails = recipient.replace(";", ",").split(",");
      for (String mail : mails)
      {
        if (StringUtils.isNotBlank(mail))
        {
          recipientConsumer.accept(mail.strip());
        }
      }
    }
  }
}
