/*
 * Immutable description of a REST request body. It holds an input type (ENTITY, FORM or RAW)
 * alongside form mappings, a raw macro, an entity payload mapping and a media type, and it keeps
 * all three parts whichever type is set. Every setter returns a new RestBody built through the
 * full constructor, so the null and empty checks run again on each change. equals, hashCode and
 * toString cover all five fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RestBody {

  /**
   * Media type that the one-argument constructor uses when no other is given.
   */
  private static final String DEFAULT_CONTENT_TYPE = "application/json";

  public enum InputType {
    ENTITY,
    FORM,
    RAW;
  }

  private final InputType inputType;
  private final String mediaType;
  private final Mappings form;
  private final MacroExpression raw;
  private final RestPayloadMapping entity;

  /**
   * Starts with empty form, raw and entity parts and a JSON media type; callers fill in the part
   * they need through the setters.
   */
  public RestBody(InputType inputType) {
    this(inputType, Mappings.EMPTY, MacroExpression.EMPTY, RestPayloadMapping.EMPTY, DEFAULT_CONTENT_TYPE);
  }

  /**
   * Each argument is checked just before it is stored. A null part, or a media type that fails the
   * not-empty check, stops construction.
   */
  public RestBody(InputType inputType, Mappings form, MacroExpression raw, RestPayloadMapping entity, String mediaType) {
    API.checkParameterNotNull(inputType, "inputType");
    this.inputType = inputType;
    API.checkParameterNotNull(form, "form");
    this.form = form;
    API.checkParameterNotNull(raw, "raw");
    this.raw = raw;
    API.checkParameterNotNull(entity, "entity");
    this.entity = entity;
    API.checkParameterNotEmpty(mediaType, "mediaType");
    this.mediaType = mediaType;
  }

  public InputType getInputType() {
    return inputType;
  }

  /**
   * Switching the type keeps the other parts. For example, going from FORM to RAW and back again
   * restores the earlier form mappings.
   */
  public RestBody setInputType(InputType newType) {
    return new RestBody(newType, form, raw, entity, mediaType);
  }

  public String getMediaType() {
    return mediaType;
  }

  public RestBody setMediaType(String newType) {
    return new RestBody(inputType, form, raw, entity, newType);
  }

  public MacroExpression getRaw() {
    return raw;
  }

  public RestBody setRaw(MacroExpression newRaw) {
    return new RestBody(inputType, form, newRaw, entity, mediaType);
  }

  public Mappings getForm() {
    return form;
  }

  public RestBody setForm(Mappings newForm) {
    return new RestBody(inputType, newForm, raw, entity, mediaType);
  }

  public RestPayloadMapping getEntity() {
    return entity;
  }

  public RestBody setEntity(RestPayloadMapping newEntity) {
    return new RestBody(inputType, form, raw, newEntity, mediaType);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if(this == obj) {
      return true;
    }
    // Requires exactly the same runtime class, so an instance of a subclass never equals a plain
    // RestBody.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RestBody other = (RestBody) obj;
    return new EqualsBuilder()
        .append(inputType, other.inputType)
        .append(form, other.form)
        .append(raw, other.raw)
        .append(entity, other.entity)
        .append(mediaType, other.mediaType)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, in the same order, so equal bodies give
    // equal hashes.
    return new HashCodeBuilder()
        .append(inputType)
        .append(form)
        .append(raw)
        .append(entity)
        .append(mediaType)
        .toHashCode();
  }

  @Override
  public String toString() {
    // Reflection lists every field, including the parts that the current input type does not use.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
