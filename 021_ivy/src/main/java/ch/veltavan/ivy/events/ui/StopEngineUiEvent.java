package ch.veltavan.ivy.events.ui;

/**
 * Stops the ivy engine
 */
public class StopEngineUiEvent {}
