/*
 * Parses an e-mail activity's bean configuration, given as a possibly literal-encoded string, into
 * one Anything tree in the constructor, then offers typed read and write accessors over that tree.
 * Reads fall back to defaults when a key is absent: empty text, the TEXT content type, no
 * attachments and false. Writes of blank strings or of an empty attachment list remove the key
 * instead of storing an empty value. Callers make their write calls first and then call raw() to
 * get the changed tree back as a literal string.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.email;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers.HeaderFields;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EMailConfigConverter {

  /**
   * A mutable tree shared by every accessor; writes change it in place, so raw() reflects all
   * writes made before it.
   */
  private final Anything config;

  /**
   * Maps each configuration entry to its key in the tree; three keys come from Aspects, while the
   * content type key is a plain literal.
   */
  private enum MailKeys {
    MESSAGE(Aspects.EMAIL_MESSAGE),
    CONTENT_TYPE("contentType"),
    ATTACHMENTS(Aspects.EMAIL_ATTACHMENTS),
    ATTACHMENT_EXCEPTION_FLAG(Aspects.EMAIL_EXCEPTION_MISSING_ATTACHMENTS);

    private String key;

    private MailKeys(String key) {
      this.key = key;
    }

    private String get() {
      return key;
    }
  }

  public EMailConfigConverter(String beanConfig) {
    config = Anything.read(StringUtil.optionalLiteral2String(beanConfig));
  }

  public Headers readHeaders() {
    Map<HeaderFields, MacroExpression> headerMap = new HashMap<>();
    for (HeaderFields field : HeaderFields.values()) {
      // A missing header is read as an empty string, so the returned Headers holds an entry for
      // every HeaderFields value and none of them is null.
      String rawHeader = config.safeGet(field.rawName()).asString("");
      headerMap.put(field, new MacroExpression(rawHeader));
    }
    return new Headers(headerMap);
  }

  public void writeHeaders(Headers headers) {
    for (Map.Entry<HeaderFields, MacroExpression> entry : headers.asMap().entrySet()) {
      // Each header goes through write, so a header whose raw macro is blank is removed from the
      // tree rather than stored empty.
      write(Map.entry(entry.getKey().rawName(), entry.getValue()));
    }
  }

  public MacroExpression readMessage() {
    String rawString = config.safeGet(MailKeys.MESSAGE.get()).asString("");
    return new MacroExpression(rawString);
  }

  public void writeMessage(MacroExpression message) {
    write(Map.entry(MailKeys.MESSAGE.get(), message));
  }

  public String readContentType() {
    // Without a stored content type, the string of the TEXT type is returned.
    return config.safeGet(MailKeys.CONTENT_TYPE.get()).asString(MailContentType.TEXT.type());
  }

  public void writeContentType(String type) {
    writeString(Map.entry(MailKeys.CONTENT_TYPE.get(), type));
  }

  public Attachments readAttachments() {
    Anything anyAttachments = config.safeGet(MailKeys.ATTACHMENTS.get());
    List<IvyScriptExpression> attachments = new ArrayList<>(anyAttachments.size());
    for (var anyAttachment : anyAttachments.elements()) {
      attachments.add(new IvyScriptExpression(anyAttachment.asString("")));
    }
    return new Attachments(attachments);
  }

  public void writeAttachments(Attachments attachments) {
    List<IvyScriptExpression> all = attachments.getRawValue();
    // An empty list removes the key, so raw() carries no empty attachments node.
    if (all.isEmpty()) {
      config.remove(MailKeys.ATTACHMENTS.get());
      return;
    }
    Anything anyAttach = new Anything();
    // forEachOrdered keeps the attachments in the same order that readAttachments later returns
    // them.
    attachments.stream().forEachOrdered(at -> anyAttach.append(at.getRawExpression()));
    config.put(MailKeys.ATTACHMENTS.get(), anyAttach);
  }

  public boolean readFailIfAttachmentIsMissingFlag() {
    return config.safeGet(MailKeys.ATTACHMENT_EXCEPTION_FLAG.get()).asBoolean(false);
  }

  public void writeFailIfAttachmentIsMissing(boolean failIfMissing) {
    // The flag is stored even when false, unlike string entries, which are dropped when blank.
    config.put(MailKeys.ATTACHMENT_EXCEPTION_FLAG.get(), failIfMissing);
  }

  private void write(Map.Entry<String, MacroExpression> entry) {
    writeString(Map.entry(entry.getKey(), entry.getValue().getRawMacro()));
  }

  /**
   * Blank means null, empty or whitespace only, so a message of "  " leaves no MESSAGE entry in
   * the tree at all.
   */
  private void writeString(Map.Entry<String, String> entry) {
    if (StringUtils.isBlank(entry.getValue())) {
      config.remove(entry.getKey());
    } else {
      config.put(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Serializes the current tree and encodes it as a literal, the reverse of the decoding done in
   * the constructor.
   */
  public String raw() {
    return StringUtil.string2Literal(config.toString());
  }

}
