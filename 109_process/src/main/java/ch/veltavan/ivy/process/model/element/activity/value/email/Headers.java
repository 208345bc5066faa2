/*
 * Immutable map from e-mail header fields (subject, from, to, reply-to, CC, BCC) to macro
 * expressions. Every constructor copies its input into a TreeMap, so entries follow the enum's
 * declaration order. Each setter copies the map, puts one field and returns a new Headers, leaving
 * the current one unchanged. A field that was never set reads back as a macro of empty text rather
 * than null. isEmpty and toNonEmptyHeaders judge emptiness by each macro's own test.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Headers extends SimpleValueObject<Map<Headers.HeaderFields, MacroExpression>> {

  /**
   * Keys of the map; each constant carries its raw string name from Key. A TreeMap keyed by this
   * enum sorts in declaration order, SUBJECT first and BCC last.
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

  private interface Key {
    String SUBJECT = "emailSubject";
    String FROM = "emailFrom";
    String TO = "emailTo";
    String REPLY_TO = "emailReplyTo";
    String CC = "emailCC";
    String BCC = "emailBCC";
  }

  public Headers() {
    this(new HashMap<>());
  }

  public Headers(Map<HeaderFields, MacroExpression> rawHeaders) {
    super(cleanSorted(rawHeaders));
  }

  /**
   * Rejects a null map, then copies it into a TreeMap so that later changes to the caller's map
   * cannot reach this object.
   */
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
    // An absent field yields a fresh MacroExpression of empty text, so a getter called on new
    // Headers() never returns null.
    if (!getValue().containsKey(field)) {
      return new MacroExpression("");
    }
    return getValue().get(field);
  }

  private Headers setInternal(HeaderFields field, MacroExpression macro) {
    // Works on a HashMap copy, so the current map is never touched; the new Headers re-sorts it
    // through cleanSorted. Setting a field that already exists replaces its macro.
    Map<HeaderFields, MacroExpression> rawHeaders = new HashMap<>(getValue());
    rawHeaders.put(field, macro);
    return new Headers(rawHeaders);
  }

  public boolean isEmpty() {
    // True when no stored macro reports itself non-empty, so both a map with no entries and a map
    // holding only empty macros count as empty.
    return getValue().values().stream().filter(MacroExpression::isNotEmpty).findAny().isEmpty();
  }

  /**
   * Keeps only entries whose macro is not empty; for example, SUBJECT with text plus TO with an
   * empty macro yields Headers holding just SUBJECT.
   */
  public Headers toNonEmptyHeaders() {
    return new Headers(
    getValue().entrySet().stream()
      .filter(entry -> !entry.getValue().isEmpty())
      .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
  }

  /**
   * Returns a fresh TreeMap copy, so callers may change it without touching this object's state.
   */
  public Map<HeaderFields, MacroExpression> asMap() {
    return new TreeMap<>(getValue());
  }


}
