package ch.veltavan.ivy.bpm.engine.restricted.model;

/**
 * Common marker interface for {@link InputName} and {@link OutputName}
 */
public interface ConnectorPointName {}
