package ch.veltavan.ivy.process.schema.script;

import ch.veltavan.ivy.process.schema.hint.MultiLine;

import java.util.List;

/**
 * Describes a mapping that uses plain Java code,
 * incorporating constructs such as loops and conditional branches to manage the
 * transformation.
 * You can also define custom parameters for the code block.
 *
 * @param params the parameters
 * @param map the mapping
 * @param code the code
 */
public record ParameterizedMapCodeSchema(List<VariableSchema> params, MappingsSchema map,
        @MultiLine String code)
{}
