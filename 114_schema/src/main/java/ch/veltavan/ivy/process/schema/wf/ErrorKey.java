/*
 * Key names for an error reference and its cause.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface ErrorKey
{
  String ERROR = "error";
  String CAUSE = "cause";
}
