/*
 * Builds and sends one email in the background for a process element. Execute expands header and
 * body macros against the current request, turns CMS images in HTML bodies into inline
 * attachments, and evaluates each attachment script against the process data. The assembled
 * message is sent through a mail client that is closed after use. The macro expander is created
 * per execute call and stored in a field, so macro expansion can run only after execute has
 * started. Attachment failures follow the element's fail-if-missing setting, while macro failures
 * surface as IllegalStateException.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptResult;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.mail.MailAttachment;
import ch.veltavan.ivy.mail.MailClient;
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

import jakarta.inject.Provider;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EMailBackgroundOperation extends AbstractBackgroundOperation<Void> {

  private final EMailExecutorConfig config;
  private final IProcessRequest request;
  private final IResponse response;
  private final Path permanentFileArea;
  private final Path temporaryFileArea;
  /**
   * Not final: assigned at the start of execute and read by expandInternal.
   */
  private IStatefulMacroExpander macroExpander;
  private final Provider<BpmIvyScriptExecutor> scriptExecutor;
  /**
   * Process data that the attachment scripts see as their in variable.
   */
  private final Object in;

  /**
   * Applies the element's headers to a message builder, expanding every header macro through the
   * given function.
   */
  static class MessageHeaders {

    private final UnaryOperator<String> macroExpander;

    MessageHeaders(UnaryOperator<String> macroExpander) {
      this.macroExpander = macroExpander;
    }

    void set(Headers headers, MailMessage.Builder messageBuilder) {
      var from = expandMacro(headers.getFrom().getRawMacro());
      // An empty sender leaves "from" unset on the builder.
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
      recipient(headers::getTo, s -> messageBuilder.to(s));
      recipient(headers::getCC, s -> messageBuilder.cc(s));
      recipient(headers::getBCC, s -> messageBuilder.bcc(s));
      recipient(headers::getReplyTo, s -> messageBuilder.replyTo(s));
    }

    /**
     * Expands one recipient field and adds each address, treating commas and semicolons alike as
     * separators. For example, "a@x; b@y,,c@z" yields a@x, b@y and c@z, because pieces are
     * stripped and empty ones are skipped.
     */
    private void recipient(Supplier<MacroExpression> recipientSupplier, Consumer<String> recipientConsumer) {
      var recipient = expandMacro(recipientSupplier.get().getRawMacro());
      if (StringUtils.isEmpty(recipient)) {
        return;
      }

      String[] recipients = recipient.replace(";", ",").split(",");
      for (String mail : recipients) {
        var address = mail.strip();
        if (StringUtils.isNotEmpty(address)) {
          recipientConsumer.accept(address);
        }
      }
    }

  }

  public EMailBackgroundOperation(EMailExecutorConfig config, IApplication application,
          Provider<BpmIvyScriptExecutor> ivyScriptExecutor, Object in,
          IProcessRequest request, IResponse response) {
    // The element's error configuration is handed to the base class.
    super(config.error());
    this.config = config;
    this.request = request;
    this.response = response;
    this.permanentFileArea = application.getFileArea().toPath();
    // Session temporary files are searched before the application file area for string attachment
    // paths.
    this.temporaryFileArea = SessionFiles.pathOf(request.getSession());
    this.scriptExecutor = ivyScriptExecutor;
    this.in = in;
  }

  @Override
  public Void execute() throws Exception {
    // An operation aborted before it runs sends nothing.
    if (isAborted()) {
      return null;
    }
    macroExpander = MacroExpanderFactory.createMacroExpanderWithState(request, response);
    EMailConfig mailConfig = config.eMailConfig();
    var attachmentHandler = new AttachmentHandler(
            request.getContentLocale(), temporaryFileArea, permanentFileArea, mailConfig.failIfAttachmentIsMissing());

    Headers headers = mailConfig.getHeaders();
    // Header macros go through expandMacro, so they get the same script environment wrapping as
    // the body.
    MessageHeaders messageHeaders = new MessageHeaders(this::expandMacro);
    try (MailClient mailClient = MailClient.create()) {
      var messageBuilder = MailMessage.create();
      messageHeaders.set(headers, messageBuilder);
      setMessage(new Message(mailConfig.getMessage(), mailConfig.getContentType()), attachmentHandler, messageBuilder);
      messageBuilder.attachments(toAttachments(mailConfig, attachmentHandler));
      MailMessage message = messageBuilder.toMailMessage();
      mailClient.send(message);
    }
    return null;
  }

  /**
   * HTML bodies are expanded first and then scanned, so CMS images produced by macros are embedded
   * too. Each found image becomes an inline attachment under the content id written into the HTML.
   * Plain text bodies are used as expanded.
   */
  private void setMessage(Message message, AttachmentHandler attachmentHandler, MailMessage.Builder messageBuilder) {
    var cms = ContentManagementManager.current();
    String msg = expandMacro(message.body().getRawMacro());
    if (MailContentType.HTML.equals(message.contentType())) {
      CmsImageEmbedder.Result result = new CmsImageEmbedder(msg).inline();
      messageBuilder.htmlContent(result.newContent);
      List<MailAttachment> inlineImageAttachments =
              result.images.stream()
              .map(inlineImage -> attachmentHandler.toInlineAttachment(cms, inlineImage.contentId, inlineImage.cmsPath))
              .collect(Collectors.toList());
      messageBuilder.attachments(inlineImageAttachments);
    } else {
      messageBuilder.textContent(msg);
    }
  }

  /**
   * Each attachment expression is evaluated as a script, and its result may produce zero, one or
   * several attachments.
   */
  private List<MailAttachment> toAttachments(EMailConfig mailConfig, AttachmentHandler attachmentHandler) {
    return mailConfig.getAttachments().stream()
            .map(IvyScriptExpression::getRawExpression)
            .map(this::executeScript)
            .flatMap(attachmentHandler::toAttachment)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  /**
   * When a script object environment is active, it is wrapped during expansion so that file
   * objects format as their path. Popping in finally keeps the environment stack balanced even
   * when expansion throws. Without an environment the macro is expanded directly.
   */
  private String expandMacro(String macro) {
    IIvyScriptObjectEnvironment ivyScriptObjectEnvironment = IIvyScriptObjectEnvironment.current();
    if (ivyScriptObjectEnvironment == null) {
      return expandInternal(macro);
    }
    IvyScriptObjectEnvironmentContext.pushIvyScriptObjectEnvironment(
            new MailIvyScriptObjectEnvironment(ivyScriptObjectEnvironment));
    try {
      return expandInternal(macro);
    } finally {
      IvyScriptObjectEnvironmentContext.popIvyScriptObjectEnvironment();
    }
  }

  /**
   * The element's content type supplies the MIME type passed to the expander. The checked
   * MacroException is wrapped because callers such as the header function cannot throw it.
   */
  private String expandInternal(String macro) {
    try {
      var mimeType = config.eMailConfig().getContentType().type();
      return macroExpander.expandMacros(macro, mimeType);
    } catch (MacroException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Each expression gets a fresh executor from the provider, with the process data bound as the in
   * variable. The raw result object is returned for type-based attachment handling.
   */
  private Object executeScript(String expression) {
    var scriptResult = scriptExecutor.get() //
            .withValueForInVariable(in) //
            .forScript(new IvyScriptCode(expression)) //
            .execute();
    return scriptResult.getResult();

  }

}
