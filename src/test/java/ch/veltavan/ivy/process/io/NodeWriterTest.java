/*
 * Checks that NodeWriter.writeFirst on an existing field replaces its value and moves it to the
 * first position, keeping the other fields.
 */
package ch.veltavan.ivy.process.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.Test;

class NodeWriterTest
{
  @Test
  void writeFirstReplacesValueOfExistingField() throws Exception
  {
    var node = (ObjectNode) new ObjectMapper().readTree("{\"a\":1,\"name\":\"old\"}");

    new NodeWriter(node).field("name").writeFirst("new");

    assertEquals("{\"name\":\"new\",\"a\":1}", node.toString());
  }
}
