/*
 * Callback that tells a running script execution whether to stop.
 */
package ch.veltavan.ivy.scripting.language;

public interface IIvyScriptAborter
{
  boolean shouldAbort();

}
