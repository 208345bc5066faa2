/*
 * Checks how FileIntermediateEventBean parses an event file: one poll over a directory holding one
 * file must fire one intermediate event, with the value of the configured id field as event id and
 * the pairs in a record. A proxy runtime supplies a logger and collects the arguments of each fire
 * call.
 */
package ch.veltavan.ivy.process.intermediateevent.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanRuntime;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.log.Logger;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileIntermediateEventBeanTest
{
  /**
   * One entry per fire call: index 0 is the event id, index 1 the record.
   */
  private final List<Object[]> firings = new ArrayList<>();

  @Test
  void quotedValueWithCommaIsKeptWhole(@TempDir Path dir) throws Exception
  {
    // Keys and values are quoted, and the address holds a comma that must not split it.
    Files.writeString(dir.resolve("event.txt"), "\"id\"=\"42\",\"address\"=\"Sample Road 1, Zurich\"");

    poll(dir);

    assertEquals(1, firings.size());
    assertEquals("42", firings.get(0)[0]);
    assertEquals("Sample Road 1, Zurich", ((Record) firings.get(0)[1]).getField("address"));
  }

  @Test
  void pairsOnSeveralLinesAreSeparate(@TempDir Path dir) throws Exception
  {
    // Two pairs separated by a line end instead of a comma.
    Files.writeString(dir.resolve("event.txt"), "id=42\nname=doe");

    poll(dir);

    assertEquals(1, firings.size());
    assertEquals("42", firings.get(0)[0]);
    assertEquals("doe", ((Record) firings.get(0)[1]).getField("name"));
  }

  private void poll(Path dir)
  {
    var runtime = (IProcessIntermediateEventBeanRuntime) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IProcessIntermediateEventBeanRuntime.class}, (proxy, method, args) -> {
              if (method.getName().equals("getRuntimeLogLogger"))
              {
                return Logger.getLogger(FileIntermediateEventBeanTest.class);
              }
              if (method.getName().equals("fireProcessIntermediateEventEx"))
              {
                firings.add(args);
              }
              return null;
            });
    // The bean reads the given directory and takes the event id from the field named id.
    var config = Map.of("directory", dir.toString(), "eventId", "id");
    var bean = new FileIntermediateEventBean();
    // config::get serves as the lookup of configuration values by key.
    bean.initialize(runtime, config::get);
    bean.poll();
  }
}
