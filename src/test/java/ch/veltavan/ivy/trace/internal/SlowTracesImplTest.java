/*
 * Feeds SlowTracesImpl a root span r of trace t1 with one child listed before it and one listed
 * after it, then checks that exactly one trace is kept and that the private map running, read
 * through reflection, is empty.
 */
package ch.veltavan.ivy.trace.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SlowTracesImplTest
{
  @Test
  void spanEndingAfterItsRootLeavesNoRunningTrace() throws Exception
  {
    var traces = new SlowTracesImpl();
    traces.addAll(List.of(span("c1", "r"), span("r", null), span("late", "r")));
    assertEquals(1, traces.all().size());
    var running = SlowTracesImpl.class.getDeclaredField("running");
    running.setAccessible(true);
    assertEquals(Map.of(), running.get(traces));
  }

  private static TraceSpanData span(String id, String parent)
  {
    // Every span has times 0 to 1; a span with a parent gets a ParentSpan with that id and its
    // third flag true, a root gets null and false.
    return new TraceSpanData("t1", new ParentSpan(parent, false, parent != null), id, id,
            new NanoTimeSpan(0, 1), null, null, List.of());
  }
}
