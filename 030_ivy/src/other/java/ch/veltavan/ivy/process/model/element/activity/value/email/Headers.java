/*
 * Immutable set of email header fields, each mapped to a MacroExpression. The map is kept as a
 * TreeMap, so keys follow the enum's declaration order: SUBJECT, FROM, TO, REPLY_TO, CC, BCC. Each
 * setter copies the map, puts one entry and builds a new Headers, and the constructor sorts the
 * map again. A getter returns an empty MacroExpression for a field that is absent. isEmpty and
 * toNonEmptyHeaders both judge entries by whether their expression is empty.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Headers extends SimpleValueObject<Map<Headers.HeaderFields, MacroExpression>>
{
  /**
   * Each constant carries a raw name taken from an Aspects constant, which rawName() returns.
   */
  public enum HeaderFields
  {
    SUBJECT (Aspects.EMAIL_SUBJECT),
    FROM (Aspects.EMAIL_FROM),
    TO (Aspects.EMAIL_TO),
    REPLY_TO (Aspects.EMAIL_REPLY_TO),
    CC (Aspects.EMAIL_CC),
    BCC(Aspects.EMAIL_BCC);

    private String rawName;

    private HeaderFields(String rawName)
    {
      this.rawName = rawName;
    }

    public String rawName()
    {
      return rawName;
    }
  }

  public Headers()
  {
    this(new HashMap<>());
  }

  public Headers(Map<HeaderFields, MacroExpression> rawHeaders)
  {
    super(cleanSorted(rawHeaders));
  }

  /**
   * Rejects a null map, then copies the entries into a TreeMap ordered by enum position, so key
   * order never depends on the map passed in.
   */
  private static TreeMap<HeaderFields, MacroExpression> cleanSorted(Map<HeaderFields, MacroExpression> map)
  {
    API.checkParameterNotNull(map, "map");
    return new TreeMap<>(map);
  }

  public MacroExpression getSubject()
  {
    return getInternal(HeaderFields.SUBJECT);
  }

  public Headers setSubject(MacroExpression subject)
  {
    return setInternal(HeaderFields.SUBJECT, subject);
  }

  public MacroExpression getFrom()
  {
    return getInternal(HeaderFields.FROM);
  }

  public Headers setFrom(MacroExpression from)
  {
    return setInternal(HeaderFields.FROM, from);
  }

  public MacroExpression getTo()
  {
    return getInternal(HeaderFields.TO);
  }

  public Headers setTo(MacroExpression to)
  {
    return setInternal(HeaderFields.TO, to);
  }

  public MacroExpression getReplyTo()
  {
    return getInternal(HeaderFields.REPLY_TO);
  }

  public Headers setReplyTo(MacroExpression replyTo)
  {
    return setInternal(HeaderFields.REPLY_TO, replyTo);
  }

  public MacroExpression getCC()
  {
    return getInternal(HeaderFields.CC);
  }

  public Headers setCC(MacroExpression cc)
  {
    return setInternal(HeaderFields.CC, cc);
  }

  public MacroExpression getBCC()
  {
    return getInternal(HeaderFields.BCC);
  }

  public Headers setBCC(MacroExpression bcc)
  {
    return setInternal(HeaderFields.BCC, bcc);
  }

  /**
   * A missing field gives a new empty expression, so callers need no null check for headers that
   * were never set.
   */
  private MacroExpression getInternal(HeaderFields field)
  {
    if (!getValue().containsKey(field))
    {
      return new MacroExpression("");
    }
    return getValue().get(field);
  }

  /**
   * Works on a HashMap copy, so this instance stays unchanged; the constructor then restores the
   * sorted order.
   */
  private Headers setInternal(HeaderFields field, MacroExpression macro)
  {
    Map<HeaderFields, MacroExpression> rawHeaders = new HashMap<>(getValue());
    rawHeaders.put(field, macro);
    return new Headers(rawHeaders);
  }

  /**
   * True when no value reports isNotEmpty, so both an empty map and a map of empty expressions
   * count as empty.
   */
  public boolean isEmpty()
  {
    return getValue().values().stream()
            .filter(macro -> macro.isNotEmpty())
            .findAny()
            .isEmpty();
  }

  /**
   * Keeps only entries whose expression is not empty. For example, a non-empty SUBJECT and an
   * empty TO give a Headers with just SUBJECT. Source keys are unique, so toMap never sees a
   * duplicate key.
   */
  public Headers toNonEmptyHeaders()
  {
    return new Headers(getValue().entrySet().stream()
            .filter(entry -> !entry.getValue().isEmpty())
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
  }

  /**
   * Returns a new sorted copy, so changes the caller makes never reach this instance.
   */
  public Map<HeaderFields, MacroExpression> asMap()
  {
    return new TreeMap<>(getValue());
  }
}
