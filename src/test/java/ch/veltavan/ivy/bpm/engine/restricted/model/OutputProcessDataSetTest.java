package ch.veltavan.ivy.bpm.engine.restricted.model;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** A created set does not change when its builder is used again. */
class OutputProcessDataSetTest
{
  @Test
  void reusedBuilderLeavesCreatedSetUnchanged()
  {
    var builder = OutputProcessDataSet.createBuilder().addOutput(0, "first");
    OutputProcessDataSet created = builder.create();
    builder.addOutput(1, "second");
    assertNull(created.getProcessDataFor(new OutputName(OutputName.FLOW_PREFIX, 1)));
  }
}
