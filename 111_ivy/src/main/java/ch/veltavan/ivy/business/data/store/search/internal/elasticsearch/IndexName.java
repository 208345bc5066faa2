/*
 * Value type for business-data index names made of prefix, context, type and an optional suffix.
 * The suffix-free form is the alias, and createNewIndex derives suffixed physical index names from
 * it. The class also maps a context name back to its security context and strips a prefix off raw
 * index names reported by the server.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Index names consist of:
 *
 *   prefix-context-type[-suffix]
 *
 * Without a suffix the name is the alias of the index.
 */
public class IndexName
{
  private final String prefix;
  private final String context;
  private final String type;
  private final String suffix;

  public IndexName(String prefix, String context, Class<?> type)
  {
    this(prefix, context, type.getName());
  }

  public IndexName(String prefix, String context, String type)
  {
    this(prefix, context, type, "");
  }

  private IndexName(String prefix, String context, String type, String suffix)
  {
    this.prefix = prefix;
    this.context = context;
    this.type = type;
    this.suffix = suffix;
  }

  public IndexName createNewIndex()
  {
    // Uses the current epoch milliseconds as the suffix. For example "ivy-ctx-type" becomes
    // "ivy-ctx-type-1700000000000", so each call normally yields a fresh physical index under the
    // same alias.
    return createNewIndex(String.valueOf(System.currentTimeMillis()));
  }

  public IndexName createNewIndex(String end)
  {
    return new IndexName(prefix, context, type, end);
  }

  /**
   * @return full index name
   */
  public String getName()
  {
    // Alias plus optional suffix, for example prefix "ivy", context "Dev", type "a.B", suffix "7"
    // gives "ivy-dev-a.b-7".
    return getAlias()+getSuffix();
  }

  public String getType()
  {
    return type;
  }

  public String getPrefix()
  {
    return prefix;
  }

  /**
   * Matches context names ignoring case. If no security context has that name, orElseThrow throws
   * NoSuchElementException.
   */
  public ISecurityContext securityContext()
  {
    return ISecurityContextRepository.instance().all().stream()
      .filter(ctx -> ctx.getName().equalsIgnoreCase(context))
        .findAny().orElseThrow();
  }

  /**
   * Strips "prefix-" and then everything up to the first dash, the context part. For example
   * prefix "ivy" and "ivy-dev-a.b-7" gives "a.b-7", so the suffix stays on.
   */
  public static String extractTypeName(String prefix, String indexName)
  {
    String indexWithoutPrefix = StringUtils.removeStart(indexName, prefix+"-");
    return StringUtils.substringAfter(indexWithoutPrefix, "-");
  }

  @Override
  public String toString()
  {
    return getName();
  }

  private String getSuffix()
  {
    return StringUtils.isEmpty(suffix) ? "" : "-" + suffix;
  }

  public String getAlias()
  {
    // Only context and type are lowercased. equals and hashCode compare the raw fields, so names
    // that differ only in case share an alias but are not equal.
    return prefix + "-" + context.toLowerCase() + "-" + type.toLowerCase();
  }

  public boolean isAlias()
  {
    return StringUtils.isEmpty(suffix);
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if(obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    IndexName other = (IndexName) obj;
    return new EqualsBuilder()
            .append(prefix, other.prefix)
            .append(context, other.context)
            .append(type, other.type)
            .append(suffix, other.suffix)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(31, 5)
            .append(prefix)
            .append(context)
            .append(type)
            .append(suffix)
            .toHashCode();
  }
}
