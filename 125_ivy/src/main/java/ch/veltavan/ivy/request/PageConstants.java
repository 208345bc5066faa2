package ch.veltavan.ivy.request;

/**
 * Conversions between the URI of a page content object in the CMS and the URI under which the page
 * is requested over HTTP. A page whose name has no extension is requested with the content page
 * extension <code>.ivc</code>, e.g. CMS URI <code>/ProcessPages/Order/Form</code> is requested as
 * <code>/ProcessPages/Order/Form.ivc</code>; a name with an extension, e.g.
 * <code>Form.html</code>, is requested as it is.
 */
public final class PageConstants
{
  private static final String CONTENT_PAGE_EXTENSION = RequestExtension.CONTENT_PAGE_EXTENSION.getExtension();

  private PageConstants()
  {
  }

  /**
   * @param cmsUri the URI of a page content object
   * @return the URI under which the page is requested over HTTP
   */
  public static String convertCmsUriToHttpPageUri(String cmsUri)
  {
    String name = cmsUri.substring(cmsUri.lastIndexOf('/') + 1);
    if (name.contains("."))
    {
      return cmsUri;
    }
    return cmsUri + CONTENT_PAGE_EXTENSION;
  }

  /**
   * @param httpPageUri the URI under which a page is requested over HTTP
   * @return the URI of the page content object
   */
  public static String convertHttpPageUriToCmsUri(String httpPageUri)
  {
    if (httpPageUri.endsWith(CONTENT_PAGE_EXTENSION))
    {
      return httpPageUri.substring(0, httpPageUri.length() - CONTENT_PAGE_EXTENSION.length());
    }
    return httpPageUri;
  }
}
