/*
 * Stores a PID as one hyphen-separated string, made of a process guid followed by field ids, and
 * answers every query by slicing that string. Creation rejects only null or empty input and does
 * not check PID_PATTERN. For "abc-f1-f2", the guid is "abc", the field id is "f2", the field ids
 * are "f1-f2" and the parent is "abc-f1".
 */
package ch.veltavan.ivy.process.model.value.impl;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public record PIDImpl(String value) implements PID
{

  public static PIDImpl of(String rawPid)
  {
    if (rawPid==null || rawPid.isEmpty())
    {
      throw new IllegalArgumentException("PID must not be empty.");
    }
    return new PIDImpl(rawPid);
  }

  public static PIDImpl of(String rawPid, String... childIds)
  {
    return of(createRawPid(rawPid, childIds));
  }

  /**
   * With no child ids, the raw PID is returned unchanged; otherwise, "abc" with "f1" and "f2"
   * gives "abc-f1-f2".
   */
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

  @Override
  public String getRawPid()
  {
    return value;
  }

  @Override
  public String getProcessGuid()
  {
    return StringUtils.substringBefore(value, SEPARATOR);
  }

  /**
   * When there is no separator, the result is "" instead of the whole value, so a bare guid has no
   * field id.
   */
  @Override
  public String getFieldId()
  {
    var lastSeparator = value.lastIndexOf(SEPARATOR);
    if (lastSeparator == -1)
    {
      return "";
    }
    return value.substring(lastSeparator + 1);
  }

  @Override
  public String getFieldIds()
  {
    var separatorPos = value.indexOf(SEPARATOR);
    if (separatorPos == -1)
    {
      return "";
    }
    return value.substring(separatorPos + 1);
  }

  /**
   * Drops the first element (the guid) and the last element (the own field id): "abc-f1-f2-f3"
   * gives [f1, f2], and a PID with two or fewer elements gives an empty list.
   */
  @Override
  public List<String> getParentFieldsIds()
  {
    var pathElements = StringUtils.split(value, SEPARATOR);
    if (pathElements.length <= 2)
    {
      return Collections.emptyList();
    }
    return Arrays.stream(pathElements, 1, pathElements.length - 1).toList();
  }

  /**
   * With no separator, substringBeforeLast returns the whole value, so a bare guid is its own
   * parent.
   */
  @Override
  public PIDImpl getParent()
  {
    return PIDImpl.of(StringUtils.substringBeforeLast(value, SEPARATOR));
  }

  /**
   * The separator is appended before the prefix test so that "abc-f10" is not taken as relative to
   * "abc-f1". For example, "abc-f1-f2" relative to "abc-f1" gives "f2", and a PID relative to
   * itself gives an empty result.
   */
  @Override
  public Optional<String> relativeTo(PID parentPid)
  {
    if (parentPid == null)
    {
      return Optional.empty();
    }
    var parent = parentPid.getRawPid() + SEPARATOR;
    var me = value;
    if (!me.startsWith(parent))
    {
      return Optional.empty();
    }
    return Optional.of(me.substring(parent.length()));
  }

  /**
   * Counts separators, so "abc" gives 0 and "abc-f1-f2" gives 2.
   */
  @Override
  public int countFieldIds()
  {
    return StringUtils.countMatches(value, SEPARATOR);
  }

  @Override
  public String toString()
  {
    return value;
  }
}
