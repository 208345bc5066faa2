/*
 * Reports a process whose resource path also exists in a related project. Only processes under a
 * top-level "process" folder are checked, and at most one error is added per call.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.util.io.resource.Resource;

import java.util.stream.Collectors;

public class ProcessPathValidator {
  private final IProcess process;
  private final ProcessValidationContext ctx;

  public ProcessPathValidator(IProcess process, ProcessValidationContext ctx) {
    this.process = process;
    this.ctx = ctx;
  }

  public void validate() throws Exception {
    validateProcessPathUniqueness();
  }

  private void validateProcessPathUniqueness() {
    var processPath = process.resource().path();
    // The first path segment is compared case-insensitively; processes outside that folder are
    // skipped.
    if (!"process".equalsIgnoreCase(processPath.segment(0))) {
      return;
    }

    // Collected into a set so the filter below can test each project quickly; the remaining
    // projects are the related ones.
    var notRelated = ctx.context().allProjectsNotRelated().collect(Collectors.toSet());
    var filtered = ctx.context().allOtherProjects().filter(p -> !notRelated.contains(p)).toList();
    for (var relatedProject : filtered) {
      Resource duplicatedProcess = relatedProject.fs().root().findResource(processPath).orElse(null);
      if (duplicatedProcess != null) {
        var msg = Message.error().text("Another process with the same path and name exists."
                + " Remove, rename or delete either this or the process under '" + duplicatedProcess.path() + "'");
        ctx.result().add(msg);
        // Stops at the first duplicate found, so further copies in other projects are not listed.
        return;
      }
    }
  }
}
