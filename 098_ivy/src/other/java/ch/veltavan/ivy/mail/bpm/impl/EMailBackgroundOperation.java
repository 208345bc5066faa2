/*
 * Sends one e-mail for a process activity as a background operation. execute expands macros in the
 * headers and body, embeds CMS images of an HTML body as inline attachments, and evaluates each
 * attachment script against the process input. The results are turned into attachments by
 * AttachmentHandler and sent through a MailClient that is closed afterwards. The macro expander is
 * created inside execute, so header and body expansion only work once execute has set it.
 * MessageHeaders receives the expansion as a function and parses recipient lists.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptResult;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.mail.Attachment;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.mail.MailClientConfig;
import ch.veltavan.ivy.mail.MailClientConfigProvider;
import ch.veltavan.ivy.mail.MailIvyScriptObjectEnvironment;
import ch.veltavan.ivy.mail.MailMessage;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironmentContext;
import ch.veltavan.ivy.security.session.SessionFiles;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.inject.Provider;

import org.apache.commons.lang3.StringUtils;

public class EMailBackgroundOperation extends AbstractBackgroundOperation<Void> {
  private EMailExecutorConfig config;
  private IProcessRequest request;
  private IResponse response;
  private File permanentFileArea;
  private File temporaryFileArea;
  private IStatefulMacroExpander macroExpander;
  private final MailClientConfig mailClientConfig;
  private final Provider<BpmIvyScriptExecutor> scriptExecutor;
  /**
   * The process input object, bound as the in variable of every attachment script.
   */
  private final Object in;

  public EMailBackgroundOperation(EMailExecutorConfig config, IApplication application,
      Provider<BpmIvyScriptExecutor> ivyScriptExecutor, Object in, IProcessRequest request,
      IResponse response) {
    super(config.error());
    this.config = config;
    this.request = request;
    this.response = response;
    permanentFileArea = application.getFileArea();
    // The temporary area is the current session's file directory, so string attachments can refer
    // to files uploaded in this session.
    temporaryFileArea = SessionFiles.pathOf(request.getSession()).toFile();
    mailClientConfig = MailClientConfigProvider.get();
    this.scriptExecutor = ivyScriptExecutor;
    this.in = in;
  }

  @Override
  public Void execute() throws Exception {
    // An aborted operation returns before any expansion, script execution or sending.
    if (isAborted()) {
      return null;
    }

    // This must run before headers and body are expanded, because expandInternal reads this field.
    macroExpander = MacroExpanderFactory.createMacroExpanderWithState(request, response);

    EMailConfig mailConfig = config.eMailConfig();
    AttachmentHandler attachmentHandler =
        new AttachmentHandler(
            ContentManagementManager.current(),
            request.getContentLocale(),
            temporaryFileArea,
            permanentFileArea,
            mailConfig.failIfAttachmentIsMissing());

    Headers headers = mailConfig.getHeaders();
    MessageHeaders messageHeaders = new MessageHeaders(this::expandMacro);

    // try-with-resources closes the client even when building or sending the message throws.
    try (MailClient mailClient = MailClient.newMailClient(mailClientConfig)) {
      var messageBuilder = MailMessage.create();
      messageHeaders.set(headers, messageBuilder);
      setMessage(mailConfig.getMessage(), attachmentHandler, messageBuilder);
      // Attachment scripts are evaluated only after headers and body have been expanded.
      messageBuilder.attachments(toAttachments(mailConfig, attachmentHandler));
      MailMessage message = messageBuilder.toMailMessage();
      mailClient.send(message);
    }

    return null;
  }

  private void setMessage(Message message, AttachmentHandler attachmentHandler,
      MailMessage.Builder messageBuilder) {
    String msg = expandMacro(message.body().getRawMacro());
    // Only an HTML body is scanned for CMS images. Each found image becomes an inline attachment
    // whose content id matches the reference in the rewritten HTML.
    if (MailContentType.HTML.equals(message.contentType())) {
      CmsImageEmbedder htmlEmbedder = new CmsImageEmbedder(msg);
      CmsImageEmbedder.Result result = htmlEmbedder.inline();
      messageBuilder.htmlContent(result.newContent);
      List<Attachment> inlineImageAttachments = result.images.stream()
          .map(inlineImage -> attachmentHandler.toInlineAttachment(inlineImage.contentId,
              inlineImage.cmsPath))
          .collect(Collectors.toList());
      messageBuilder.attachments(inlineImageAttachments);
    } else {
      messageBuilder.textContent(msg);
    }
  }

  private List<Attachment> toAttachments(EMailConfig mailConfig,
      AttachmentHandler attachmentHandler) {
    // Each raw expression is run as a script, and its result may turn into zero, one or many
    // attachments.
    return mailConfig.getAttachments().stream()
        .map(IvyScriptExpression::getRawExpression)
        .map(this::executeScript)
        .flatMap(attachmentHandler::toAttachment)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  private String expandMacro(String macro) {
    var ivyScriptObjectEnvironment = IIvyScriptObjectEnvironment.current();
    // Without a current script object environment the macro is expanded as is. Otherwise a
    // mail-specific wrapper is pushed for the duration of the expansion.
    if (ivyScriptObjectEnvironment == null) {
      return expandInternal(macro);
    }
    IvyScriptObjectEnvironmentContext.pushIvyScriptObjectEnvironment(
        new MailIvyScriptObjectEnvironment(ivyScriptObjectEnvironment));
    try {
      return expandInternal(macro);
    } finally {
      // Popping in finally keeps the environment stack balanced even when expansion throws.
      IvyScriptObjectEnvironmentContext.popIvyScriptObjectEnvironment();
    }
  }

  private String expandInternal(String macro) {
    try {
      // Every macro, including headers such as the subject, is expanded with the MIME type of the
      // message body.
      String mimeType = config.eMailConfig().getMessage().contentType().type();
      return macroExpander.expandMacros(macro, mimeType);
    } catch (MacroException ex) {
      // MacroException is rethrown unchecked so that expansion can be used as a UnaryOperator by
      // MessageHeaders.
      throw new IllegalStateException(ex);
    }
  }

  private Object executeScript(String expression) {
    // A new executor is obtained from the provider for each expression, and the raw result object
    // is passed on to AttachmentHandler to interpret.
    BpmIvyScriptResult scriptResult = scriptExecutor.get()
        .withValueForInVariable(in)
        .forScript(new IvyScriptCode(expression))
        .execute();
    return scriptResult.getResult();
  }

  static class MessageHeaders {
    private UnaryOperator<String> macroExpander;

    MessageHeaders(UnaryOperator<String> macroExpander) {
      this.macroExpander = macroExpander;
    }

    /**
     * From is set only when the expansion is non-empty, whereas the subject is always set, even to
     * an empty string.
     */
    void set(Headers headers, MailMessage.Builder messageBuilder) {
      String from = expandMacro(headers.getFrom().getRawMacro());
      if (StringUtils.isNotEmpty(from)) {
        messageBuilder.from(from);
      }
      setRecipients(headers, messageBuilder);
      messageBuilder.subject(expandMacro(headers.getSubject().getRawMacro()));
    }

    private String expandMacro(String macro) {
      return macroExpander.apply(macro);
    }

    private void setRecipients(Headers headers, MailMessage.Builder messageBuilder) {
      recipient(headers::getTo, messageBuilder::to);
      recipient(headers::getCC, messageBuilder::cc);
      recipient(headers::getBCC, messageBuilder::bcc);
      recipient(headers::getReplyTo, messageBuilder::replyTo);
    }

    private void recipient(Supplier<MacroExpression> recipientSupplier,
        Consumer<String> recipientConsumer) {
      String recipient = expandMacro(recipientSupplier.get().getRawMacro());
      if (StringUtils.isEmpty(recipient)) {
        return;
      }
      var recipients = recipient.replace(";", ",").split(",");
      for (String mail : recipients) {
        if (StringUtils.isNotBlank(mail)) {
          recipientConsumer.accept(mail.strip());
        }
      }
    }
  }

}
