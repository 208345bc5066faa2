/*
 * Describes a REST call target: a client id declared with a UUID custom type but held as a String,
 * a path, and four mapping sets.
 */
package ch.veltavan.ivy.process.schema.rest;

import ch.veltavan.ivy.process.schema.script.MappingsSchema;

import io.github.axonivy.json.schema.annotations.CustomType;

import java.util.UUID;

public class TargetSchema {
  @CustomType(UUID.class)
  public String clientId;
  public String path;
  public MappingsSchema templateParams;
  public MappingsSchema queryParams;
  public MappingsSchema headers;
  public MappingsSchema properties;
}
