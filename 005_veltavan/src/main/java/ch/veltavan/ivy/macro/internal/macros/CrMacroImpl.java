package ch.veltavan.ivy.macro.internal.macros;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.log.Logger;

public class CrMacroImpl extends AbstractCmMacro
{
  private static final Logger LOGGER = Logger.getPackageLogger(CrMacroImpl.class);

  public CrMacroImpl(IMacroExpanderManager macroExpanderManager)
  {
    super(macroExpanderManager);
  }

  /**
   * Delivers the resource URI for the given CMS entry. For downloadable
   * entries requested from a text based file within a parent http request,
   * a cm request URI is created.
   * @param co the content object to resolve the resource
   * @param arguments 
   * @return the resource URI, or an empty string on failure
   */
  @Override
  public String execute(IContentObject co, Object... arguments)
  {
    try
    {
      IRequest request = MetaData.getRequest();
      // A cm request URI is built only if all three hold: a parent HTTP request exists, the
      // response is text based, and the entry is downloadable. Otherwise the entry's own URI is
      // used.
      if (RequestFactory.hasParentHttpRequest(request)
          && HttpUtil.isTextBasedFileType(MetaData.getResponse().getContentType(), co.getContentManagement(), request.getRequestPath())
          && co.getContentObjectType().isDownloadable())
      {
        return RequestUriFactory
                .createCmRequestUri(RequestFactory.getParentHttpRequest((request)), co).
                toASCIIString();
      }
      return co.getUri();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("CR failed", ex);
      // A persistence failure is logged and the macro expands to an empty string instead of
      // throwing.
      return "";
    }
  }

  /**
   * The macro text is returned unchanged.
   */
  public String expandEmbedded(String macro)
  {
    return macro;
  }
}
