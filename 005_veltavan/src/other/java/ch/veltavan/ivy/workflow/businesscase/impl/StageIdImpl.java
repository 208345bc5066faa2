/*
 * Stores a stage id as its trimmed string and checks validity against the lowercase Java
 * identifier format.
 */
package ch.veltavan.ivy.workflow.businesscase.impl;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import org.apache.commons.lang3.StringUtils;

public record StageIdImpl(String value) implements StageId
{

  public static StageId of(String value)
  {
    // Null becomes the empty string, so value() is never null.
    return new StageIdImpl(StringUtils.trimToEmpty(value));
  }

  @Override
  public boolean isValid()
  {
    // A blank id, such as StageId.EMPTY, counts as valid.
    if (StringUtils.isBlank(value))
    {
      return true;
    }
    return CommonFormats.JAVA_IDENTIFIER_LOWERCASE.test(value);
  }

  @Override
  public void checkValid()
  {
    if (!isValid())
    {
      throw new IllegalArgumentException(value() + " is not a valid stage id.");
    }
  }

  @Override
  public String toString()
  {
    return value;
  }
}
