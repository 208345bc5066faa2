/*
 * Turns a PMV context into a process model version by looking up the application by name in the
 * repository and checking that it belongs to the current security context.
 */
package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.lsp.common.protocol.context.PmvContextProvider;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Optional;

public interface PmvSelectionProvider<C extends PmvContextProvider> {

  C context();

  Optional<IProcessModelVersion> pmv();

  default Optional<Project> project() {
    return pmv().map(IProcessModelVersion::project);
  }

  default Optional<IProcessModelVersion> resolvePmv(C context) {
    return Optional.ofNullable(findPmv(context));
  }

  default IProcessModelVersion findPmv(C context) {
    var appName = context.app();
    var pmvName = context.pmv();
    // Blank names mean that no PMV was named, which gives null rather than an error.
    if (appName.isBlank() || pmvName.isBlank()) {
      return null;
    }
    var app = IApplicationRepository.instance().findByName(appName).orElse(null);
    if (app == null) {
      throw new IllegalArgumentException("Cannot find given application '" + appName + "'");
    }

    var securityContext = ISecurityContext.current();
    
    // An application from another security context is rejected, so names resolve only inside the
    // caller's own context.
    if (!app.getSecurityContext().equals(securityContext)) {
      // The current context may be null, in which case the message shows null as its name.
      var securityName = Optional.ofNullable(securityContext)
        .map(ISecurityContext::getName)
        .orElse(null);
      throw new IllegalArgumentException("Cannot find given application '" + appName + "' in the " +
        "security context '" +securityName + "'");
    }
    return app.findProcessModelVersion(pmvName);
  }
}
