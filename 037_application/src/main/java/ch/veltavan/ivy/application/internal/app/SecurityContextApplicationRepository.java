/*
 * Limits the global application repository to a single security context. Reads filter the global
 * results by that context. Creates force the context onto the new application, and deletes act
 * only on names found in the context. The class holds just the global repository and the context;
 * all storage goes through the global repository.
 */
package ch.veltavan.ivy.application.internal.app;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.List;
import java.util.Optional;

public class SecurityContextApplicationRepository implements IApplicationRepository {

  private final ApplicationRepository globalAppRepo;
  private final ISecurityContext securityContext;

  public SecurityContextApplicationRepository(ApplicationRepository globalAppRepo,
          ISecurityContext securityContext) {
    this.globalAppRepo = globalAppRepo;
    this.securityContext = securityContext;
  }

  @Override
  public List<IApplication> all() {
    // Includes system applications that belong to this context, because allOfAsStream does not
    // filter them out.
    return globalAppRepo.allOfAsStream(securityContext).toList();
  }

  @Override
  public IApplication create(String name) {
    var newApp = NewApplication.create(name)
            .securityContext(securityContext)
            .toNewApplication();
    return globalAppRepo.create(newApp);
  }

  @Override
  public IApplication create(NewApplication newApp) {
    // Only the name and the active flag are copied; any security context the caller set is
    // replaced by this repository's.
    newApp = NewApplication.create(newApp.name())
            .securityContext(securityContext)
            .active(newApp.active())
            .toNewApplication();
    return globalAppRepo.create(newApp);
  }

  @Override
  public Optional<IApplication> findByName(String name) {
    // Name matching ignores case and runs outside a transaction, over this context only.
    return globalAppRepo.allOfAsStream(securityContext)
            .filter(app -> app.getName().equalsIgnoreCase(name))
            .findAny();
  }

  @Override
  public Optional<IApplication> findById(long id) {
    return globalAppRepo.findById(id)
            .filter(app -> app.getSecurityContext()  == securityContext);
  }

  @Override
  public Optional<IApplication> findById(long id, IPersistentTransaction tx) {
    return globalAppRepo.findById(id, tx)
            .filter(app -> app.getSecurityContext()  == securityContext);
  }

  @Override
  public void delete(String name) {
    // The name is first resolved within this context. The stored name is then passed to the global
    // delete, which looks it up again across all contexts.
    findByName(name)
    .ifPresent(app -> globalAppRepo.delete(app.getName()));
  }

  @Override
  public long count() {
    // Counts every application of the context, system ones included.
    return globalAppRepo.allOfAsStream(securityContext).count();
  }
}
