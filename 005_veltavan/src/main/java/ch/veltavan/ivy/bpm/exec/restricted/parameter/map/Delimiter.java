/*
 * Record that holds a delimiter string together with its kind and row index.
 */
package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

@SuppressWarnings("exports")
public record Delimiter(DelimiterKind kind, int rowIndex, String delimiter)
{}
