/*
 * Parses the resource library named by the request and always stores the parser in the request
 * context. For a valid library that is not of the BRANDING type, it resolves the process model
 * version from the parsed id, stores it and runs the rest of the chain inside that version's
 * context. Any other request continues without a version, which makes IvyFacesResourceFilter pass
 * it through unchanged.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.LibraryType;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser.ResourceLibraryParser;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import jakarta.inject.Inject;

public class IvyFacesResourcePmvFilter extends AbstractFilter
{
  @Inject private IApplicationConfigurationManager applicationConfigManager;

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var libraryNameParser = ResourceLibraryParser.getInstanceFor(requestContext.request());
    requestContext.set(ResourceLibraryParser.class, libraryNameParser);
    // An invalid library also takes the else branch, so only a valid, non-branding library leads
    // to a version lookup.
    boolean usePmvOrInvalid = libraryNameParser.isValid() &&
            libraryNameParser.getLibraryType() != LibraryType.BRANDING;
    if (usePmvOrInvalid)
    {
      var requestPmv = getProcessModelVersion(libraryNameParser);
      requestContext.set(IProcessModelVersion.class, requestPmv);
      new ProcessModelVersionContext(requestPmv).executeInContext(chain::next);
    }
    else
    {
      chain.next();
    }
  }

  private IProcessModelVersion getProcessModelVersion(ResourceLibraryParser parser) throws RequestException
  {
    // An unknown id ends the request with a not-found exception instead of letting it continue
    // without a version.
    IProcessModelVersion pmv = applicationConfigManager.getProcessModelVersion(parser.getPmvId());
    if (pmv != null)
    {
      return pmv;
    }
    throw RequestExceptionBuilder.notFound()
            .message("The requested process model version was not found.").messageContentPath("Pmv/NotFound")
            .build();
  }
}
