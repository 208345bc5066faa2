/*
 * Immutable free-text SQL value paired with a quote flag; both setters build new instances instead
 * of changing this one, and equality and hashing take both fields into account.
 */
package ch.veltavan.ivy.process.model.element.activity.value.db;

import ch.veltavan.api.API;

import java.util.Objects;

/** free SQL statement issued when the db's QueryKind is set to QueryKind.ANY */
public class AnyQuery
{
  /**
   * Shared empty text with quote off; SqlStatement.toString checks for this exact instance by
   * identity to decide whether to skip printing it.
   */
  public static final AnyQuery EMPTY = new AnyQuery("");

  private final String query;
  private final boolean quote;

  public AnyQuery(String query)
  {
    this(query, false);
  }

  public AnyQuery(String query, boolean quote)
  {
    // A null text is rejected, while an empty one is accepted, which EMPTY relies on.
    API.checkParameterNotNull(query, "query");
    this.query = query;
    this.quote = quote;
  }

  public String getQuery()
  {
    return query;
  }

  public AnyQuery setQuery(String query)
  {
    return new AnyQuery(query, quote);
  }

  public boolean doQuote()
  {
    return quote;
  }

  public AnyQuery setQuote(boolean quote)
  {
    return new AnyQuery(query, quote);
  }

  @Override
  public String toString()
  {
    return query;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(query, quote);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    AnyQuery other = (AnyQuery) obj;
    if (Objects.equals(query, other.query) && quote == other.quote)
    {
      return true;
    }
    return false;
  }
}
