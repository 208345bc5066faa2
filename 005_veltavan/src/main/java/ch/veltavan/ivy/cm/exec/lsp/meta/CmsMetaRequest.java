package ch.veltavan.ivy.cm.exec.lsp.meta;

import ch.veltavan.ivy.lsp.common.protocol.context.PmvContextProvider;

/**
 * Carries the pmv context of a CMS meta request and whether roots of required projects are
 * included.
 */
public class CmsMetaRequest<C extends PmvContextProvider> {

  private final C context;
  private final boolean requiredProjects;

  public CmsMetaRequest(C context, boolean requiredProjects) {
    this.context = context;
    this.requiredProjects = requiredProjects;
  }

  public C getContext() {
    return context;
  }

  public boolean isRequiredProjects() {
    return requiredProjects;
  }

}
