/*
 * Carries a geographic coordinate as plain numbers for JSON responses: latitude and longitude in
 * degrees and altitude in meters, with Swagger schema text giving ranges and examples.
 */
package ch.veltavan.ivy.workflow.rest.task.location;

import io.swagger.v3.oas.annotations.media.Schema;

public record GeoPositionBean(
        @Schema(description = "Latitute in degree (south) -90.0d..+90.0d (north)", examples = {"47.17164953377437", "48.18648201340992"}) double latitude,
        @Schema(description = "Longitude in degree (west) -180.0d..+180.0d (east)", examples = {"8.516716928835589", "16.377245622717354"}) double longitude,
        @Schema(description = "Altitude in meters", examples = {"425", "190"}) double altitude) {
}
