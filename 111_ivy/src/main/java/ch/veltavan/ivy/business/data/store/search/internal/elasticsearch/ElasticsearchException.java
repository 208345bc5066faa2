/*
 * Runtime error for failed Elasticsearch calls, built either around a cause or around a failed
 * Jest result. The result is kept so callers can test whether the failure was a missing index or a
 * version conflict without parsing the message themselves.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.util.IvyRuntimeException;

import io.searchbox.client.JestResult;
import io.searchbox.core.BulkResult;

import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

public class ElasticsearchException extends IvyRuntimeException
{
  /**
   * Stays null when the message-and-cause constructor is used, so both classifier methods then
   * return false.
   */
  private JestResult result;

  public ElasticsearchException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ElasticsearchException(String operation, JestResult result)
  {
    super(new StringBuilder()
            .append("Elasticsearch ").append(operation)
            .append(" failed because of: ")
            .append(result.getErrorMessage())
            .append(createBulkErrorMessage(result))
            .toString());
    this.result = result;
  }

  /**
   * For a BulkResult each failed item gets its own line. Only the first 100 are shown, which keeps
   * messages short for large batches. A bulk result with no failed items still adds the joining
   * prefix, a single newline.
   */
  private static String createBulkErrorMessage(JestResult result)
  {
    if (!(result instanceof BulkResult))
    {
      return "";
    }
    BulkResult bulkResult = (BulkResult) result;
    return bulkResult.getFailedItems()
            .stream()
            .map(ElasticsearchException::bulkItemToString)
            .limit(100)
            .collect(Collectors.joining("\n", "\n", ""));
  }

  private static String bulkItemToString(BulkResult.BulkResultItem item)
  {
    return new StringBuilder().append("bulk error: id=")
            .append(item.id)
            .append(", index=")
            .append(item.index)
            .append(", error=")
            .append(item.error).toString();
  }

  /**
   * Plain substring check on the error JSON. Note that getErrorMessage() must not return null
   * while result is set.
   */
  public boolean isIndexNotFound()
  {
    if (result != null && result.getErrorMessage().contains("\"type\":\"index_not_found_exception\""))
    {
      return true;
    }
    return false;
  }

  /**
   * True only for HTTP 409 Conflict, the status the server returns on version conflicts.
   */
  public boolean isConcurrentModificationException()
  {
    if (result != null && result.getResponseCode() == Response.Status.CONFLICT.getStatusCode())
    {
      return true;
    }
    return false;
  }
}
