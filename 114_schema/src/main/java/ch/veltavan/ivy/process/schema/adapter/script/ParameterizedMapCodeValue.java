/*
 * Pairs parameter descriptions with mapping code, the value that ParameterizedMapCodeAdapter
 * converts as one unit.
 */
package ch.veltavan.ivy.process.schema.adapter.script;

import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

public record ParameterizedMapCodeValue(
        List<VariableDesc> parameters,
        MappingCode mapCode)
{
}
