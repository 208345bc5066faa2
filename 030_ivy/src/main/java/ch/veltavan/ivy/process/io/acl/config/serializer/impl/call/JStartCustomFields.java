/*
 * Converts a list of StartCustomField to a JSON array of objects with "name" and "value" members,
 * and back. Writing skips fields that report themselves empty. Reading builds one field per array
 * element, filling missing parts with defaults, and treats an empty list as absent.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.call;

import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JMacroExpression;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

public class JStartCustomFields implements JsonValueObjectAdapter<List<StartCustomField>> {

	@Override
	public Optional<JsonNode> toJson(List<StartCustomField> fields) {
		var jFields = new ArrayWriter();
		// forEachOrdered keeps the list order in the array, and a field whose converters yield
		// nothing adds no element.
		fields.stream()
		  .filter(StartCustomField::isNotEmpty)
		  .forEachOrdered(field -> toJson(field).ifPresent(jFields::add));
		return jFields.getJson();
	}

	@Override
	public Optional<List<StartCustomField>> toValue(JsonNode json) {
		List<StartCustomField> fields = JArray.asList(json, JStartCustomFields::toFieldValue);
		// An empty list returns Optional.empty, so JStartCustomFieldsAspect leaves the element's
		// fields untouched instead of clearing them.
		if (fields.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(fields);
	}

	private Optional<JsonNode> toJson(StartCustomField field) {
		NodeWriter jField = new NodeWriter();
		// The name goes through single-line text and the value through a macro expression. Each is
		// written only when its converter yields JSON.
		new JSingleLineText().toJson(field.getName()).ifPresent(jField.field(Key.NAME)::write);
		new JMacroExpression().toJson(field.getValue()).ifPresent(jField.field(Key.VALUE)::write);
		return jField.getJson();
	}

	private static Optional<StartCustomField> toFieldValue(JsonNode jField) {
		// A missing name becomes "" and a missing value becomes MacroExpression.EMPTY, so this
		// mapper never returns an empty Optional.
		var name = new JSingleLineText().toValue(jField.get(Key.NAME)).orElse("");
		var macro = new JMacroExpression().toValue(jField.get(Key.VALUE)).orElse(MacroExpression.EMPTY);
		return Optional.of(new StartCustomField(name, macro));
	}

	interface Key {
		String NAME = "name";
		String VALUE = "value";
	}

}
