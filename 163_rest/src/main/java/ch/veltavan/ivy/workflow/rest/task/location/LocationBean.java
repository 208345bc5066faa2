/*
 * Describes one location of a task in the REST response: four optional text fields, a timestamp
 * and a nested GeoPositionBean.
 */
package ch.veltavan.ivy.workflow.rest.task.location;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

/**
 * The NON_EMPTY rule drops name, type, note or address from the JSON when they are null or empty.
 * Timestamp and position have no such annotation, so they are written according to the mapper's
 * default inclusion.
 */
public record LocationBean(
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @Schema(description = "The name of the location, e.g., Zug, Wien")
        String name,

        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @Schema(description = "The type of the location, e.g., UserPosition, HeadQuarter, BranchOffice")
        String type,

        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @Schema(description = "Additional note")
        String note,

        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @Schema(description = "The address of the location, e.g., Samplestreet 1;1000 Sampletown;Exampleland")
        String address,

        @Schema(description = "The timestamp when the location was created or updated")
        Date timestamp,

        @Schema(description = "The geographic coordinate of the location")
        GeoPositionBean position
        ) {
}
