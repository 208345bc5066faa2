/*
 * Pairs a found process with the project whose data model held it.
 */
package ch.veltavan.ivy.process.call.find.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.rdm.IProcess;

public record ProjectProcess(Project project, IProcess process) {
}
