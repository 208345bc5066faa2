/*
 * Connects the custom-fields aspect of a RequestStart element to JStartCustomFields. toJson writes
 * the request's custom fields under the aspect name. fromJson replaces them through Request.modify
 * when the JSON yields at least one field.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.call;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;

import com.fasterxml.jackson.databind.JsonNode;

public class JStartCustomFieldsAspect implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
	// Accepts only the custom-fields aspect on RequestStart elements.
	if (config.node instanceof RequestStart && Aspects.RequestStart.CUSTOM_FIELDS.equals(config.name)) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String value, NodeWriter parent) {
    // The raw aspect value is ignored, since the fields are taken from the element's request
    // model.
    new JStartCustomFields().toJson(modifier(config).getRequest().customFields())
    .ifPresent(parent.field(Aspects.RequestStart.CUSTOM_FIELDS)::write);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode json) {
    // An empty or unparseable list yields no value, so the request is not modified.
    new JStartCustomFields().toValue(json).ifPresent(fields -> Request.modify(modifier(config), request -> request.customFields(fields)));
  }

  private RequestStart modifier(ConfKey config) {
    return (RequestStart) config.node;
  }

}
