package ch.veltavan.ivy.process.io.acl.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/** The layout of a process JSON: lanes, with multi-line texts stored as arrays of lines. */
class LayoutIOTest
{
  @Test
  void readsMultiLineNamesOfNestedLanes() throws Exception
  {
    var json = new ObjectMapper().readTree("""
        {"lanes":[{"name":["Pool","of HR"],"lanes":[{"name":["Lane","of clerks"]}]}]}
        """);

    LayoutSchema layout = LayoutIO.read(json);

    LayoutSchema.LaneSchema pool = layout.lanes.get(0);
    assertEquals("Pool\nof HR", pool.name);
    assertEquals("Lane\nof clerks", pool.lanes.get(0).name);
  }
}
