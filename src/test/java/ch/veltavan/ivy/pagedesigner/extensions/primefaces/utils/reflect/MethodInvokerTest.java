/*
 * Calls a Double setter through MethodInvoker with an EL expression, which is no number, and
 * expects the setter to get 0.0, the zero of its parameter type.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MethodInvokerTest
{
  public static class Spinner
  {
    /**
     * Package-private, so the test reads the stored value directly.
     */
    Double step;

    public void setStep(Double step)
    {
      this.step = step;
    }
  }

  @Test
  void unparsableNumberSetsZeroOfTheParameterType() throws Exception
  {
    Spinner spinner = new Spinner();

    new MethodInvoker(spinner, Spinner.class.getMethod("setStep", Double.class)).invoke("#{data.step}");

    assertEquals(0d, spinner.step);
  }
}
