/*
 * Describes a payload by a type name, a set of mappings and multi-line code.
 */
package ch.veltavan.ivy.process.schema.rest;

import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.script.MappingsSchema;

public record PayloadMappingSchema(
        String type,
        MappingsSchema map,
        @MultiLine String code) {

}
