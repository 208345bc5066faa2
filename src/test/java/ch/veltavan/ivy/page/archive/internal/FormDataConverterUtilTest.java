/*
 * Round-trips a form map through formData2String and string2FormData and expects characters beyond
 * Latin-1 to survive, both in a single string value and in a string array.
 */
package ch.veltavan.ivy.page.archive.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FormDataConverterUtilTest
{
  @Test
  void valuesOutsideLatin1SurviveRoundTrip() throws Exception
  {
    // € and 漢字 lie outside Latin-1 while ü lies inside it, so the test covers both cases.
    Map<String, Object> formData = Map.of("price", "5 €", "names", new String[] {"漢字", "ü"});

    Map<String, Object> restored = FormDataConverterUtil.string2FormData(FormDataConverterUtil.formData2String(formData));

    assertEquals("5 €", restored.get("price"));
    assertArrayEquals(new String[] {"漢字", "ü"}, (String[]) restored.get("names"));
  }
}
