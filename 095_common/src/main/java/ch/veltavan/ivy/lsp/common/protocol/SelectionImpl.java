/*
 * Resolves a selection once, in the constructor, from names in a context to a process model
 * version and then an optional resource data model. The version is looked up first because the
 * model lookup takes it as input. Both results are kept as Optionals and returned unchanged by the
 * accessors. The findPmv and findRdm hooks run inside this constructor, before any subclass fields
 * are assigned.
 */
package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * The selection of an element.
 * <p>
 * Selects a project and optional the resource data model.
 */
public abstract class SelectionImpl<C extends SelectionContext, R extends ISavableResourceDataModel> implements Selection<C, R> {

  private final C context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<R> rdm;

  public SelectionImpl(C context) {
    this.context = context;
    // Order matters: resolveRdm reads the pmv field, so it must be assigned first.
    this.pmv = resolvePmv(context);
    this.rdm = resolveRdm(pmv, context);
  }

  @Override
  public Optional<Project> project() {
    // Empty whenever pmv is empty; the project is derived, never stored.
    return pmv.map(IProcessModelVersion::project);
  }

  @Override
  public Optional<IProcessModelVersion> pmv() {
    return pmv;
  }

  @Override
  public C context() {
    return context;
  }

  @Override
  public Optional<R> rdm() {
    return rdm;
  }

  private Optional<IProcessModelVersion> resolvePmv(C selectContext) {
    return Optional.ofNullable(findPmv(selectContext));
  }

  /**
   * Returns null when either name is null or "", which lets subclasses fall back. Throws when the
   * named application is missing or belongs to a security context other than the current one.
   */
  protected IProcessModelVersion findPmv(C selectContext) {
    String appName = selectContext.getApp();
    String pmvName = selectContext.getPmv();
    if (StringUtils.isNotEmpty(appName) && StringUtils.isNotEmpty(pmvName)) {
      IApplication app = IApplicationRepository.instance().findByName(appName)
              .orElse(null);
      if (app == null) {
        throw new IllegalArgumentException("Cannot find given application '" + appName + "'");
      }
      ISecurityContext securityContext = ISecurityContext.current();
      if (!app.getSecurityContext().equals(securityContext)) {
        // The current context may be null; mapping its name avoids a NullPointerException while
        // building the message.
        String securityName = Optional.ofNullable(securityContext).map(ISecurityContext::getName).orElse(null);
        throw new IllegalArgumentException("Cannot find given application '" + appName + "' in the security context '" + securityName + "'");
      }
      return app.findProcessModelVersion(pmvName);
    }
    return null;
  }

  /**
   * Exceptions from findRdm become an empty result, unlike findPmv exceptions, which escape the
   * constructor.
   */
  private Optional<R> resolveRdm(Optional<IProcessModelVersion> optionalPmv, C selectContext) {
    try {
      if (optionalPmv.isEmpty()) {
        return Optional.empty();
      }
      R foundRdm = findRdm(optionalPmv.get(), selectContext);
      return Optional.ofNullable(foundRdm);
    }
    catch (Exception ex) {
      return Optional.empty();
    }
  }

  /**
   * Receives a present version; may return null, which becomes an empty rdm().
   */
  protected abstract R findRdm(IProcessModelVersion pmv, C context);

}
