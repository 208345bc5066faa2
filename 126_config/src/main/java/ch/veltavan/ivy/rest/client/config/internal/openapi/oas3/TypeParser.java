/*
 * Maps an OpenAPI schema to a QualifiedType. Arrays become a List of the item type, and references
 * to component schemas become a class in the client namespace. Everything else goes through the
 * native JSON schema mapping, which subclasses can override.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TypeParser {

	public static final String SCHEMA_REF_PREFIX = "#/components/schemas/";
	private static final Pattern SIMPLE_NAME = Pattern.compile("[a-zA-Z0-9]*");

	final String clientNs;

	public TypeParser(String clientNs) {
		this.clientNs = clientNs;
	}

	public QualifiedType toType(Schema<?> schema) {
		// Arrays are checked before the null test. An array whose items are a byte-array schema
		// collapses to the item type instead of a List of it.
		if (schema instanceof ArraySchema) {
			var itemType = ((ArraySchema) schema).getItems();
			if (itemType instanceof ByteArraySchema) {
				return toType(itemType);
			}
			return new QualifiedType(List.class.getName(), new QualifiedType[] {toType(itemType)});
		}
		if (schema == null) {
			return QualifiedType.EMPTY;
		}
		if (schema.get$ref() != null) {
			return refToType(schema.get$ref());
		}
		return nativeToType(schema);
	}

	protected QualifiedType nativeToType(Schema<?> schema) {
		return JsonSchemaNativeTypeParser.nativeToType(schema);
	}

	private QualifiedType refToType(String ref) {
		// Only component schema references get a class name; any other reference gives the empty
		// type.
		if (ref.startsWith(SCHEMA_REF_PREFIX)) {
			var simpleName = StringUtils.substringAfter(ref, SCHEMA_REF_PREFIX);
			var name = toCamelCase(simpleName);
			return qualify(name.toString());
		}
		return QualifiedType.EMPTY;
	}

	/** joins the alphanumeric parts of the name, each capitalized */
	private static StringBuilder toCamelCase(String simpleName) {
		// For "pet-store_item" the matches are "pet", "store" and "item", plus empty matches from
		// the * quantifier that add nothing, giving "PetStoreItem".
		var matcher = SIMPLE_NAME.matcher(simpleName);
		var name = new StringBuilder();
		while (matcher.find()) {
			var part = StringUtils.capitalize(matcher.group());
			name.append(part);
		}
		return name;
	}

	private QualifiedType qualify(String simpleName) {
		return new QualifiedType(clientNs, simpleName);
	}

}
