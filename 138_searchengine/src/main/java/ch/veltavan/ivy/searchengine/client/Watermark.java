/*
 * Groups four threshold settings, all kept as unparsed strings.
 */
package ch.veltavan.ivy.searchengine.client;

public record Watermark(String thresholdEnabled, String low, String high, String floodStage)
{
}
