/*
 * Builds a greeting by appending a newly constructed scripting Date.
 */
package demo;

import ch.veltavan.ivy.scripting.objects.Date;

public class Greeting
{
  public static String today()
  {
    return "Hello on " + new Date();
  }
}
