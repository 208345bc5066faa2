/*
 * Immutable-style set of email header fields, each mapped to a macro expression and stored in a
 * TreeMap sorted by field. Every setter builds a new Headers instance from a copy, leaving the
 * original unchanged. Getters return an empty expression for fields that are not set. isEmpty and
 * toNonEmptyHeaders look at the expression contents, not just at which keys are present.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public record Headers(Map<Headers.HeaderFields, MacroExpression> headers) {

  /**
   * Raw property names, one for each header field.
   */
  private interface Key {
    String SUBJECT = "emailSubject";
    String FROM = "emailFrom";
    String TO = "emailTo";
    String REPLY_TO = "emailReplyTo";
    String CC = "emailCC";
    String BCC = "emailBCC";
  }

  /**
   * The declaration order (SUBJECT, FROM, TO, REPLY_TO, CC, BCC) is the enum's natural order. That
   * order fixes the iteration order of the TreeMap and of asMap.
   */
  public enum HeaderFields {
    SUBJECT(Key.SUBJECT),
    FROM(Key.FROM),
    TO(Key.TO),
    REPLY_TO(Key.REPLY_TO),
    CC(Key.CC),
    BCC(Key.BCC);

    private final String rawName;

    private HeaderFields(String rawName) {
      this.rawName = rawName;
    }

    public String rawName() {
      return this.rawName;
    }
  }

  public Headers() {
    this(new HashMap<>());
  }

  public Headers(Map<HeaderFields, MacroExpression> headers) {
    // Every construction path, including the setters, goes through this copy. A null map is
    // rejected, and the stored map is always sorted.
    this.headers = cleanSorted(headers);
  }

  private static TreeMap<HeaderFields, MacroExpression> cleanSorted(Map<HeaderFields, MacroExpression> map) {
    API.checkParameterNotNull(map, "map");
    return new TreeMap<>(map);
  }

  public MacroExpression getSubject() {
    return getInternal(HeaderFields.SUBJECT);
  }

  public Headers setSubject(MacroExpression subject) {
    return setInternal(HeaderFields.SUBJECT, subject);
  }

  public MacroExpression getFrom() {
    return getInternal(HeaderFields.FROM);
  }

  public Headers setFrom(MacroExpression from) {
    return setInternal(HeaderFields.FROM, from);
  }

  public MacroExpression getTo() {
    return getInternal(HeaderFields.TO);
  }

  public Headers setTo(MacroExpression to) {
    return setInternal(HeaderFields.TO, to);
  }

  public MacroExpression getReplyTo() {
    return getInternal(HeaderFields.REPLY_TO);
  }

  public Headers setReplyTo(MacroExpression replyTo) {
    return setInternal(HeaderFields.REPLY_TO, replyTo);
  }

  public MacroExpression getCC() {
    return getInternal(HeaderFields.CC);
  }

  public Headers setCC(MacroExpression cc) {
    return setInternal(HeaderFields.CC, cc);
  }

  public MacroExpression getBCC() {
    return getInternal(HeaderFields.BCC);
  }

  public Headers setBCC(MacroExpression bcc) {
    return setInternal(HeaderFields.BCC, bcc);
  }

  private MacroExpression getInternal(HeaderFields field) {
    if (!headers.containsKey(field)) {
      // A missing field yields a fresh empty expression rather than null. A key that is present is
      // returned exactly as stored.
      return new MacroExpression("");
    }
    return headers.get(field);
  }

  private Headers setInternal(HeaderFields field, MacroExpression macro) {
    // The current map is copied so the put does not touch this instance. A repeated set for the
    // same field replaces the earlier value.
    Map<HeaderFields, MacroExpression> rawHeaders = new HashMap<>(headers);
    rawHeaders.put(field, macro);
    return new Headers(rawHeaders);
  }

  public boolean isEmpty() {
    // True when no value is non-empty. A map whose entries all hold empty expressions therefore
    // counts as empty.
    return headers.values().stream().filter(MacroExpression::isNotEmpty).findAny().isEmpty();
  }

  public Headers toNonEmptyHeaders() {
    // Drops entries whose expression is empty, so the result holds only the fields that have
    // content.
    return new Headers(headers.entrySet().stream()
            .filter(entry -> !entry.getValue().isEmpty())
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
  }

  public Map<HeaderFields, MacroExpression> asMap() {
    // Returns a new TreeMap, so changes by the caller do not reach this instance.
    return new TreeMap<>(headers);
  }

}
