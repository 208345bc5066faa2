package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;

import java.util.List;
import java.util.Locale;

/**
 * Public facade that adds string lookups by URI on top of ContentManagementSystem.
 */
@PublicAPI
public interface IContentManagementSystem extends ContentManagementSystem
{
  @PublicAPI
  String co(String uri, List<Object> params);
  @PublicAPI
  String coLocale(String uri, Locale locale);
  @PublicAPI
  String coLocale(String uri, String locale);
  @PublicAPI
  String co(String uri);
  @PublicAPI
  String cr(String uri);
}
