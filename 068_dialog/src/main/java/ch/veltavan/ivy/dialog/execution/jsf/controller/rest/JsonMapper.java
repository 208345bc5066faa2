/*
 * Bridges Jackson and dialog tuples through one shared ObjectMapper. It writes any value to an
 * HTTP response as UTF-8 JSON. It also reads a JSON object into a parameter tuple member by
 * member, converting each member to the Java class that the tuple type declares for it.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

@Singleton
public class JsonMapper {
  private static final Logger LOGGER = Logger.getPackageLogger(JsonMapper.class);
  private final ObjectMapper objectMapper = new ObjectMapper();

  public void writeValueToResponse(HttpServletResponse response, Object data) throws IOException {
    response.setContentType("application/json");
    response.setCharacterEncoding(StandardCharsets.UTF_8.name());
    writeValueToStream(response.getWriter(), data);
  }

  private void writeValueToStream(PrintWriter printWriter, Object value) throws IOException {
    objectMapper.writer().writeValue(printWriter, value);
  }

  /**
   * If the JSON string contains fields that does not exist in the Tuple object, they will simply be
   * ignored. If the JSON string misses fields that exist in the Tuple object, their value will be
   * set to null.
   */
  public void loadJsonIntoTuple(String json, Tuple paramTuple)
          throws JsonProcessingException, IOException {
    if (json == null) {
      // No parameters.
      return;
    }

    // The tree is walked by the tuple's member names, not by the JSON fields, so the tuple alone
    // decides which values are read.
    var rootNode = objectMapper.reader().readTree(json);

    for (String name : paramTuple.getMemberNames()) {
      Object value;

      if (!rootNode.has(name)) {
        LOGGER.info("parameter " + name + " not passed to method, will use null as value");
        value = null;
      } else {
        var tupleType = paramTuple.getTupleType();
        var memberIndex = tupleType.getMemberIndex(name);
        // The target class comes from the tuple type: for a member count declared as Integer,
        // {"count": 5} sets Integer 5. A value Jackson cannot convert throws, and members already
        // assigned keep their new values.
        var type = tupleType.getMemberType(memberIndex).getJavaClass();

        value = objectMapper.readValue(rootNode.get(name).traverse(), type);
      }

      // Members are assigned in the order getMemberNames returns them, with absent ones set to
      // null.
      try {
        paramTuple.set(name, value);
      } catch (NoSuchFieldException ex) {
        throw new IvyRuntimeException(
                "NoSuchFieldException with known field must not happen, because "
                        + "we use only known field names which cannot not exist",
                ex);
      }
    }
  }
}
