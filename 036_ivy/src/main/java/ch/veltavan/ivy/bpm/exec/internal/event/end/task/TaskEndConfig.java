/*
 * Task end settings: description for the ended task, plus an optional end page path.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.task;

public record TaskEndConfig(String description, String endPageTemplatePath) {}
