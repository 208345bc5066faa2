package ch.veltavan.ivy.process.program.activity;

/**
 * Marks all elements that provide ivy process activities.
 */
public interface ProgramActivityExtension {}
