package ch.veltavan.ivy.process.schema.soap;

import ch.veltavan.ivy.process.schema.script.MappingsSchema;

/**
 * Selects a SOAP operation by name and port, then maps its parameters to process attributes.
 */
public class OperationSchema
{
  /**
   * Defines the name of the SOAP operation.
   */
  public String name;
  /**
   * Specifies the associated port for the WSDL interface.
   * Determine a port that defines the group of operations for this invocation.
   */
  public String port;
  /**
   * Defines the mapping between operation-specific parameters and process attributes.
   */
  public MappingsSchema parameters;

}
