package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A key that mixes a row index into a field set by '$' is logged and skipped; the other keys are still merged. */
class ParameterMapMergerTest
{
  @Test
  void mixedDelimitersSkipOnlyTheWrongKey()
  {
    var parameters = new LinkedHashMap<String, Object>();
    parameters.put("person$name", "Kim");
    parameters.put("person$0$", "x");
    var merged = new ParameterMapMerger(Logger.getLogger(ParameterMapMergerTest.class)).mergeParameters(parameters);
    assertEquals(Map.of("person", Map.of("name", "Kim")), merged);
  }
}
