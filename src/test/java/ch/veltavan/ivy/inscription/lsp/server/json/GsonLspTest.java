/*
 * Reads JSON with an explicit null pid through a Gson configured by the LSP setup and checks that
 * the registered handling leaves the field null.
 */
package ch.veltavan.ivy.inscription.lsp.server.json;

import static org.junit.jupiter.api.Assertions.assertNull;

import ch.veltavan.ivy.process.model.value.PID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.jupiter.api.Test;

class GsonLspTest
{
  static class Element
  {
    PID pid;
  }

  @Test
  void nullPidReadsBackAsNull()
  {
    var element = gson().fromJson("{\"pid\":null}", Element.class);

    assertNull(element.pid);
  }

  private static Gson gson()
  {
    var builder = new GsonBuilder();
    GsonLsp.configureGson(builder);
    return builder.create();
  }
}
