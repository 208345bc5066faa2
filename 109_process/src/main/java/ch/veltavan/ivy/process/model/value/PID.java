package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

@PublicAPI
public class PID extends SimpleValueObject<String>
{
  /** accepted characters in a PID - please update the {@link PID#PID_PATTERN} when you change this property! */
  public static final String ALLOWED_CHARACTERS = "A-Za-z_0-9";

  /** the field element separator */
  public static final String SEPARATOR = "-";

  /**
   * A technical process element id.<br>
   * The PID consists of the process guid and the path to the field.
   * 
   * <pre>
   * formal pattern:
   *    &lt;process-guid&gt; ( &quot;-&quot; &lt;field-id&gt; )*
   * 
   * example:
   *    21DC71E8C12C70F4-f1-f7-f3-f3-f4-f2-f7-f3
   * </pre>
   */
  public static final Pattern PID_PATTERN = Pattern.compile("[A-Za-z0-9]+(-[" + ALLOWED_CHARACTERS + "]{2,})*");

  /**
   * Use this method to obtain a PID instance from an existing raw pid String.
   * 
   * @param rawPid existing pid string
   */
  public static PID of(String rawPid)
  {
    return new PID(rawPid);
  }

  @Deprecated(since = "10.0.5", forRemoval=true)
  public PID(String rawPid)
  {
    super(rawPid);
    // The constructors only reject null or empty input and never apply PID_PATTERN.
    if (rawPid == null || rawPid.isEmpty())
    {
      throw new IllegalArgumentException("PID must not be empty.");
    }
  }

  public static PID of(String rawPid, String... childIds)
  {
    return new PID(rawPid, childIds);
  }

  @Deprecated(since = "10.0.5", forRemoval=true)
  public PID(String rawPid, String... childIds)
  {
    this(createRawPid(rawPid, childIds));
  }

  private static String createRawPid(String rawPid, String... childIds)
  {
    if (childIds.length == 0)
    {
      return rawPid;
    }
    StringBuilder pid = new StringBuilder(rawPid);
    for (String childId : childIds)
    {
      pid.append(SEPARATOR);
      pid.append(childId);
    }
    return pid.toString();
  }

  public PID createChild(String fieldId)
  {
    // Example: "A-f1" with "f2" gives "A-f1-f2".
    return of(getValue() + SEPARATOR + fieldId);
  }

  /**
   * @return the raw string value of this PID
   */
  public String getRawPid()
  {
    return getValue();
  }

  /**
   * @return the process guid part of this PID
   */
  public String getProcessGuid()
  {
    // With no separator the whole PID is the guid.
    return StringUtils.substringBefore(getRawPid(), SEPARATOR);
  }

  /**
   * @return the fieldId of the field
   */
  public String getFieldId()
  {
    String rawPid = getRawPid();
    // "G-f1-f7" gives "f7". A PID holding only the guid gives "".
    int lastSeparator = Strings.CS.lastIndexOf(rawPid, SEPARATOR);
    if (lastSeparator == -1)
    {
      return "";
    }
    return rawPid.substring(lastSeparator + 1);
  }

  public String getFieldIds()
  {
    String rawPid = getRawPid();
    // Everything after the guid: "G-f1-f7" gives "f1-f7".
    int separatorPos = Strings.CS.indexOf(rawPid, SEPARATOR);
    if (separatorPos == -1)
    {
      return "";
    }
    return rawPid.substring(separatorPos + 1);
  }

  /**
   * @return the ids of all parents of the field. An empty list means that the parent is the process itself.
   */
  public List<String> getParentFieldsIds()
  {
    String[] pathElements = StringUtils.split(getRawPid(), SEPARATOR);
    // Element 0 is the guid and the last element is the field itself, so fewer than three elements
    // means there are no parent fields. "G-f1-f7-f3" gives [f1, f7].
    if (pathElements.length <= 2)
    {
      return Collections.emptyList();
    }

    List<String> parentIds = new ArrayList<>();
    for (int i = 1; i < pathElements.length - 1; i++)
    {
      parentIds.add(pathElements[i]);
    }
    return Collections.unmodifiableList(parentIds);
  }

  public PID getParent()
  {
    String parentPid = getRawPid();
    // With no separator the whole string is kept, so the parent of a guid-only PID is that same
    // PID.
    parentPid = StringUtils.substringBeforeLast(parentPid, SEPARATOR);
    return of(parentPid);
  }

  public Optional<String> relativeTo(PID parentPid)
  {
    if (parentPid == null)
    {
      return Optional.empty();
    }
    // Appending the separator stops "G-f1" from counting as the parent of "G-f10". The same PID
    // gives an empty result.
    String parent = parentPid.getRawPid() + SEPARATOR;
    String me = getRawPid();
    if (!me.startsWith(parent))
    {
      return Optional.empty();
    }
    return Optional.of(me.substring(parent.length()));
  }

  public int countFieldIds()
  {
    // Counts separators, so a guid-only PID gives 0.
    return StringUtils.countMatches(getValue(), SEPARATOR);
  }

}
