package ch.veltavan.ivy.persistence.query;

/**
 * A query whose members all come from {@link Query}; queries declared as interfaces are
 * implemented by subclasses of this class.
 */
public class QueryImpl<V> extends Query<V>
{
  protected QueryImpl()
  {
    super();
  }

  protected QueryImpl(Query<V> parentQuery)
  {
    super(parentQuery);
  }
}
