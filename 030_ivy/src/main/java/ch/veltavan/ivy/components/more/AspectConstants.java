/*
 * Holds two shared string constants, "ivp" and "data", without behaviour.
 */
package ch.veltavan.ivy.components.more;

public class AspectConstants
{
  public static final String IVP_NAME_FOR_OUT_COND_ASPECT = "ivp";
  public static final String OUTDATA_NAME_FOR_OUT_COND_ASPECT = "data";
}
