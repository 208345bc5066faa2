/*
 * Pairs a data class field's name with its type as a record that can be serialized to JSON; of
 * copies both values straight from the field.
 */
package ch.veltavan.ivy.web.ide.rest.dataclass;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import io.swagger.v3.oas.annotations.media.Schema;

public record DataClassField(
    @Schema(requiredMode = REQUIRED)
    String name,
    @Schema(requiredMode = REQUIRED)
    String type
    ) 
{
    public static DataClassField of(IDataClassField field) 
    {
        return new DataClassField(
                field.getName(),
                field.getType());
    }
}
