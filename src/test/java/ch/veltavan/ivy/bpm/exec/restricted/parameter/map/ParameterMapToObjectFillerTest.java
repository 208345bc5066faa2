/*
 * Fills a simple bean from a request parameter map using a standalone script engine. It checks
 * that a 30-digit integer reaches a Number field with all its digits.
 */
package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.scripting.impl.IvyScriptManager;
import ch.veltavan.log.Logger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Request parameters are converted into the typed fields of the target object. */
class ParameterMapToObjectFillerTest
{
  @Test
  void integerBeyondLongRangeKeepsAllDigits()
  {
    var engine = new IvyScriptManager(new GlobalClassLoaderProvider()).createStandaloneScriptEngine();
    var filler = new ParameterMapToObjectFiller(engine, Locale.ENGLISH,
            Logger.getLogger(ParameterMapToObjectFillerTest.class), null, ParameterMapToObjectFiller.OnError.FAIL);
    var parameters = new HashMap<String, Object>();
    // Thirty digits is far beyond the largest long, 9223372036854775807, which has only 19 digits.
    parameters.put("amount", "123456789012345678901234567890");
    var data = new Data();
    filler.fillObject(data, parameters);
    // Converting through toString and BigDecimal compares the digits, whatever Number subtype the
    // filler chose.
    assertEquals(new BigDecimal("123456789012345678901234567890"), new BigDecimal(data.getAmount().toString()));
  }

  /**
   * A public static class whose amount is exposed as a bean property through a getter and a
   * setter.
   */
  public static class Data
  {
    private Number amount;

    public Number getAmount()
    {
      return amount;
    }

    public void setAmount(Number amount)
    {
      this.amount = amount;
    }
  }
}
