/*
 * Public-field data holder for a REST call target: client id, path, and mappings for template
 * parameters, query parameters, headers and properties.
 */
package ch.veltavan.ivy.process.schema.rest;

import ch.veltavan.ivy.process.schema.script.MappingsSchema;

@SuppressWarnings("javadoc")
public class TargetSchema {
  public String clientId;
  public String path;
  public MappingsSchema templateParams;
  public MappingsSchema queryParams;
  public MappingsSchema headers;
  public MappingsSchema properties;
}
