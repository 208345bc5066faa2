/*
 * Builds table aliases from parts joined by underscores, turning every character other than an
 * ASCII letter, digit or underscore into an underscore. An alias longer than 30 characters is cut
 * to exactly 30, made of a prefix, a hex hash and a tail.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import org.apache.commons.lang3.StringUtils;

public class TableAliasBuilder
{
  private static final int MAX_IDENTIFIER_LENGTH = 30;
  private static final int MAX_PREFIX_LENGTH = 10;
  private final StringBuilder builder = new StringBuilder();

  public TableAliasBuilder append(String part)
  {
    if (builder.length() > 0)
    {
      // The separator goes only between parts, so the first part starts the alias; an empty part
      // still adds a separator.
      builder.append('_');
    }
    part.chars()
            .map(this::escape)
            .forEach(it -> builder.append((char) it));
    return this;
  }

  private int escape(int code)
  {
    char ch = (char) code;
    if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch <= '9' && ch >= '0' || ch == '_')
    {
      return code;
    }
    else
    {
      return '_';
    }
  }

  public String toTableAlias()
  {
    String tableAlias = builder.toString();
    if (tableAlias.length() <= MAX_IDENTIFIER_LENGTH)
    {
      return tableAlias;
    }

    return shortenToFitMaxIdentifierLength(tableAlias);
  }

  private String shortenToFitMaxIdentifierLength(String tableAlias)
  {
    String prefix = StringUtils.substringBefore(tableAlias, "_");
    prefix = StringUtils.substring(prefix, 0, MAX_PREFIX_LENGTH);

    int hashCode = tableAlias.hashCode();
    String hash = Integer.toHexString(hashCode).toUpperCase();
    // For example, a 40-character alias with prefix Alpha and an 8-digit hash keeps its last 17
    // characters, 5+8+17 = 30; a shorter hash gives a longer tail.
    int postfixSize = MAX_IDENTIFIER_LENGTH - hash.length() - prefix.length();
    String postfix = StringUtils.substring(tableAlias, -postfixSize);

    StringBuilder aliasBuilder = new StringBuilder();
    aliasBuilder.append(prefix);
    aliasBuilder.append(hash);
    aliasBuilder.append(postfix);
    return aliasBuilder.toString();
  }
}
