/*
 * Carries the process data type name and the permissions checked at a program start.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.program;

import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;

public record ProgramStartConfig(String processDataType, StartAccessPermissions startAccessPermissions) {}
