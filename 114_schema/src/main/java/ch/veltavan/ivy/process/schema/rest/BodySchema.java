/*
 * Holds a REST body's input type and media type, plus form values, raw text marked MultiLine and
 * Macro, and an entity mapping.
 */
package ch.veltavan.ivy.process.schema.rest;

import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.script.Macro;

public class BodySchema {
  public RestBody.InputType type;
  public String mediaType;
  public MultiValuedMapSchema form;
  @MultiLine @Macro
  public String raw;
  public PayloadMappingSchema entity;
}
