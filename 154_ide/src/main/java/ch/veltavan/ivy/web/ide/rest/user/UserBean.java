/*
 * JSON shape of the current user. Null fields are written as null, except language, which is left
 * out when null and documented as a plain string such as "de".
 */
package ch.veltavan.ivy.web.ide.rest.user;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Locale;

public record UserBean(
    @Schema(example = "e58ed763-928c-4155-bee9-fdbaaadc15f3")
    String uuid,

    @Schema(example = "jd")
    String name,

    @Schema(example = "John Doe")
    String fullName,

    @Schema(example = "john.doe@mail.example")
    String emailAddress,

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Schema(type="string", example = "de")
    Locale language
    )
{
}
