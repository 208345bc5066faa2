package ch.veltavan.ivy.process.program;

/**
 * Marks all elements that can be programmed with ivy processes.
 */
public interface ProgrammableElement {}
