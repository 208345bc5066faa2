/*
 * Builds resolvers that read localized texts from the content management system of a given process
 * model version, with each lookup path placed under a normalized base path. Each resolver is an
 * inner instance, so it uses the factory's injected security and configuration managers. A text
 * lookup uses the current session when there is one. Otherwise it temporarily pushes the version
 * and its application's system user session, then restores both. A missing entry yields an empty
 * string and a debug log entry, not an exception.
 */
package ch.veltavan.ivy.cm.internal.di;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolverFactory;
import ch.veltavan.ivy.cm.ContentManagementNavigationUtil;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates instances of {@link ILocalizedTextResolver}.
 *
 */
public class LocalizedTextResolverFactory implements ILocalizedTextResolverFactory
{
  /**
   * Injected into the factory and read by every resolver it creates, because the resolver is a
   * non-static inner class.
   */
  @Inject private ISecurityManager securityManager;
  @Inject private IApplicationConfigurationManager appConfigManager;

  /**
   * Constructor
   */
  public LocalizedTextResolverFactory()
  {
    // empty body
  }
  
  /*
   * (non javadoc) Get doc form Interface ILocalizedTextResolverFactory.
   */
  @Override
  public ILocalizedTextResolver createFor(String basePath, IProcessModelVersion pmv) {
    // The CMS comes from the version, so every path a resolver looks up is resolved in that
    // version's content.
    IContentManagementSystem cms = ContentManagementNavigationUtil.getContentManagementSystem(pmv);
    return new LocalizedTextResolver(basePath, cms);
  }

  /**
   * Not static on purpose: it needs the enclosing factory's injected managers for session
   * handling.
   */
  private class LocalizedTextResolver implements ILocalizedTextResolver {
    private final IContentManagementSystem cms;
    private final String basePath;

    LocalizedTextResolver(String basePath, IContentManagementSystem cms) {
      API.checkParameterNotNull(cms, "cms");
      // The base path is normalized once here, so later lookups only need to concatenate.
      this.basePath = prepareBasePath(basePath);
      this.cms = cms;
    }

    @Override
    public String getLocalizedText(String path, Locale language) {
      // Resolving needs a session; when none is bound to the thread, the system user session is
      // pushed for the call.
      if (hasCurrentSession()) {
        return getLocalizedTextForCurrentSession(path, language);
      }
      return getLocalizedTextForSystemSession(path, language);
    }

    @Override
    public List<String> getLocalizedTextNames(String path) {
      IContentObject contentObject = cms.findContentObject(getAbsolutePath(path));
      if (contentObject == null) {
        // An unknown path gives an empty immutable list, never null.
        return List.of();
      }
      return contentObject.getChildren().stream().map(IContentObject::getName).toList();
    }

    @Override
    public String getAbsolutePath(String path) {
      // Plain concatenation: with base path "/cms/texts/", "title" becomes "/cms/texts/title",
      // while "/title" would become "/cms/texts//title".
      return this.basePath + path;
    }

    private boolean hasCurrentSession() {
      if (securityManager.getCurrentSession() != null) {
        return true;
      }
      return false;
    }

    private String getLocalizedTextForCurrentSession(String path, Locale language) {
      String absolutePath = getAbsolutePath(path);
      // The existence check comes first so that a missing entry gives "" and a debug line instead
      // of whatever co or coLocale would return.
      if (cms.findContentObject(absolutePath) == null) {
        getRuntimeLog().debug("CMS entry '" + path + "' is missing.");
        return "";
      }
      // A null language falls back to co, which resolves without an explicit locale.
      if (language == null) {
        return cms.co(absolutePath);
      }
      return cms.coLocale(absolutePath, language);
    }
    
    private Logger getRuntimeLog() {
      return cms.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.CONTENT_MANAGEMENT);
    }

    private String getLocalizedTextForSystemSession(String path, Locale language) {
      IProcessModelVersion pmv = cms.getProcessModelVersion();

      // The version is pushed before the session and popped after it, so both stacks unwind in
      // reverse order even when the lookup throws.
      appConfigManager.pushCurrentProcessModelVersion(pmv);
      try {
        ISession systemSession = pmv.getApplication().getSecurityContext().getSystemUserSession();
        securityManager.pushCurrentSession(systemSession);
        try {
          return getLocalizedTextForCurrentSession(path, language);
        } finally {
          securityManager.popCurrentSession();
        }
      } finally {
        appConfigManager.popCurentProcessModelVersion();
      }
    }

  }

  /**
   * Normalizes to a leading and a trailing slash: " cms/texts " becomes "/cms/texts/", and null or
   * blank becomes "/".
   */
  private static String prepareBasePath(String basePath) {
    basePath = StringUtils.trimToEmpty(basePath);
    basePath = StringUtils.prependIfMissing(basePath, "/");
    basePath = StringUtils.appendIfMissing(basePath, "/");
    return basePath;
  }

  
}
