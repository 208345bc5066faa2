package ch.veltavan.ivy.workflow.query;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds table aliases from '_'-separated segments that contain only ASCII letters, digits and
 * '_'. The result is at most 30 characters long.
 */
class TableAliasBuilder
{
  private static final int MAX_IDENTIFIER_LENGTH = 30;
  private static final int MAX_PREFIX_LENGTH = 10;

  private StringBuilder builder = new StringBuilder();

  public TableAliasBuilder append(String s)
  {
    if (builder.length() > 0)
    {
      builder.append('_');
    }

    // chars() yields UTF-16 units, so a character outside the BMP becomes two '_'.
    s.chars().map(this::escape).forEach(c -> builder.append((char)c));

    return this;
  }
  
  private int escape(int ascii)
  {
    char c = (char)ascii;
    
    if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c <= '9') && (c >= '0')) || (c == '_'))
    {
      return ascii;
    }
    else
    {
      return '_';//different non-characters will be mapped to the same character
    }
  }
  
  public String toTableAlias()
  {
    String alias = builder.toString();
    
    if (alias.length() <= MAX_IDENTIFIER_LENGTH)
    {
      return alias;
    }
    else
    {
      return shortenToFitMaxIdentifierLength(alias);
    }
  }
  
  /**
   * <p>Shorten the identifier to 30 characters by a) taking the first (at most) 10 characters of the
   * «prefix» until the first «_» b) taking the hexadecimal representation of the lower 32-Bit of the
   * hash code c) taking (30 - length of a) - length of b) characters from the end of the identifier</p>
   *  
   * @param alias the full identifier
   * @return shortened identifier (at most 30 characters)
   */
  private String shortenToFitMaxIdentifierLength(String alias)
  {
    String prefix = StringUtils.substringBefore(alias, "_");
    prefix = StringUtils.substring(prefix, 0, MAX_PREFIX_LENGTH);

    int hashCode = alias.hashCode();
    String hash = Integer.toHexString(hashCode).toUpperCase(); 

    // The postfix takes up whatever room the prefix and hash leave, so the result is always 30
    // long. Example: "AddPrpTask_customerReferenceNumber" is 34 characters. With an 8-digit hash
    // the postfix is 30 - 10 - 8 = 12, giving "erenceNumber".
    int postfixSize = MAX_IDENTIFIER_LENGTH - hash.length() - prefix.length();
    // A negative start counts from the end of the alias.
    String postfix = StringUtils.substring(alias, -postfixSize);

    StringBuilder aliasBuilder = new StringBuilder();
    aliasBuilder.append(prefix);
    aliasBuilder.append(hash);
    aliasBuilder.append(postfix);
    
    return aliasBuilder.toString();
  }
}
