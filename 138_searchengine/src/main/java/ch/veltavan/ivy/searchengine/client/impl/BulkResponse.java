package ch.veltavan.ivy.searchengine.client.impl;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A Jackson POJO to deserialize the JSON response
 */
public class BulkResponse
{
  public boolean errors;
  public List<Item> items;

  /**
   * @return errors happened and some of them are not only conflicts.
   */
  public boolean hasNonConflictErrors()
  {
    if (!errors)
    {
      return false;
    }
    // Only items that carry an error and whose status is not 409 count, so a bulk request that
    // failed only on conflicts passes.
    return items.stream().anyMatch(this::isNotConflict);
  }

  /**
   * @return first 10 error messages
   */
  public String errorMessage()
  {
    // At most ten non-conflict errors are joined with "|", and the suffix is always appended.
    // Example: two errors give "t1 r1|t2 r2 (max. 10 errors)".
    return items.stream().filter(this::isNotConflict).limit(10)
            .map(i -> i.index.error)
            .map(e -> e.type + " " + e.reason)
            .collect(Collectors.joining("|")) + " (max. 10 errors)";
  }

  /**
   * A 409 conflict is not treated as an error. Neither is an item without an error object.
   */
  private boolean isNotConflict(Item item)
  {
    if (item.index.error != null)
    {
      if (item.index.status != 409)
      {
        return true;
      }
    }
    return false;
  }

  public static final class Item
  {
    public Index index;
  }

  public static final class Index
  {
    public int status;
    public Error error;
  }

  public static final class Error
  {
    public String type;
    public String reason;
  }
}
