/*
 * Groups the response entity mapping with two error values kept as strings.
 */
package ch.veltavan.ivy.process.schema.rest;

public record ResponseSchema(
        PayloadMappingSchema entity,
        String clientError,
        String statusError) {
}
