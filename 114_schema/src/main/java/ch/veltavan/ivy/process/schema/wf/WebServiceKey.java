/*
 * Key names for a web service call: name, parameters and port.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface WebServiceKey
{
  String NAME = "name";
  String PARAMETERS = "parameters";
  String PORT = "port";
}
