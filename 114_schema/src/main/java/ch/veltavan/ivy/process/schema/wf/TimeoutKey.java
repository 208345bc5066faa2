/*
 * Key names for a timeout given in seconds or as a duration, plus its error.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface TimeoutKey
{
  String SECONDS = "seconds";
  String ERROR = "error";
  String DURATION = "duration";
}
