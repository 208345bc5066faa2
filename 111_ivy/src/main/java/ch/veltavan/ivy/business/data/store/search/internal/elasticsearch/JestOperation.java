/*
 * Runs one Jest request and turns its outcome into either a successful result or an
 * ElasticsearchException. execute calls tryToExecute, which sends the request inside a tracing
 * span, logs request and response at debug level and converts transport IOExceptions;
 * checkStatusAndThrow then rejects unsuccessful responses, labelled with the operation text.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.searchbox.action.Action;
import io.searchbox.client.JestClient;
import io.searchbox.client.JestResult;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import lombok.SneakyThrows;

class JestOperation<T extends JestResult>
{
  private static final Logger LOGGER = Logger.getPackageLogger(JestOperation.class);
  /**
   * The date format only affects how request bodies are serialized for the debug log in format.
   */
  private static final Gson GSON = new GsonBuilder()
          .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
          .create();

  private JestClient client;
  private Action<T> request;
  private String operation;

  JestOperation(JestClient client, Action<T> request, String operation)
  {
    this.client = client;
    this.request = request;
    this.operation = operation;
  }

  T execute()
  {
    // tryToExecute throws only on transport failures; a response with an error status still comes
    // back here and is rejected by checkStatusAndThrow.
    T result = tryToExecute();
    checkStatusAndThrow(operation, result);
    return result;
  }


  @SneakyThrows
  public T tryToExecute()
  {
    // The span records the result or the exception and is closed before the outer catch runs, so
    // an IOException is recorded on the span first and then wrapped; SneakyThrows lets other
    // checked exceptions escape without a throws clause.
    try (@SuppressWarnings("resource")
    Span<JestResult> span = Span.openNoAgent(() -> new EsSpan(request, operation)))
    {
      try
      {
        T result = client.execute(request);
        log(result);
        span.result(result);
        return result;
      }
      catch (Exception ex)
      {
        span.error(ex);
        throw ex;
      }
    }
    catch (IOException ex)
    {
      // may be thrown in io.searchbox.client.http.JestHttpClient.execute(Action<T> clientRequest)
      throw new ElasticsearchException("Cannot reach Elasticsearch server", ex);
    }
  }

  private void log(T result)
  {
    // The message is built only when debug logging is enabled, because format serializes the whole
    // request and response bodies.
    if (LOGGER.isDebugEnabled())
    {
      String message = format(result);
      LOGGER.debug(message);
    }
  }

  static void checkStatusAndThrow(String operation, JestResult result)
  {
    if (!result.isSucceeded())
    {
      throw new ElasticsearchException(operation, result);
    }
  }

  private String format(T result)
  {
    // Shape: "Request POST <uri> [headers]", the request body if not blank, a "-----" line, then
    // "Response <code> <error message>" and the response JSON if not blank.
    StringBuilder message = new StringBuilder();
    message.append("Request ");
    message.append(request.getRestMethodName());
    message.append(" ");
    message.append(request.getURI(ElasticsearchConstants.ES_VERSION));
    if (!request.getHeaders().isEmpty())
    {
      message.append(" ");
      message.append("[");
      for (Map.Entry<String, Object> entry : request.getHeaders().entrySet())
      {
        message.append(entry.getKey());
        message.append(": ");
        message.append(entry.getValue());
        message.append(", ");
      }
      message.append("]");
    }
    message.append("\n");
    String content = request.getData(GSON);
    if (StringUtils.isNotBlank(content))
    {
      message.append(content);
      message.append("\n");
    }

    message.append("-----\n");
    message.append("Response ");
    message.append(result.getResponseCode());
    if (result.getErrorMessage() != null)
    {
      message.append(" ");
      message.append(result.getErrorMessage());
    }
    message.append("\n");
    String resultContent = result.getJsonString();
    if (StringUtils.isNotBlank(resultContent))
    {
      message.append(resultContent);
      message.append("\n");
    }
    return message.toString();
  }

}
