/*
 * Renders a content object value as text by filling a configurable template whose ${...}
 * placeholders are replaced with the object's URI, language or validity dates. The template is
 * read from the nested-properties configuration under the template key. Without that key, or
 * without a configuration, the built-in default template is used. The configuration hooks declare
 * that one string entry and produce a default configuration that holds it. Download rendering
 * writes exactly the same output as inline rendering.
 */
package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.internal.AbstractConfigurableRenderer;
import ch.veltavan.ivy.renderer.internal.RendererManager;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.util.NestedProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Simple renderer.
 * Supported properties format:
 * <nestedProperty type="property">
 * <key>defaultrenderer.template</key>
 * <value>[${uri}, ${lang}]</value>
 *</nestedProperty>
 */
public class DefaultRenderer extends AbstractConfigurableRenderer
{
  private static final String PROPERTY_TEMPLATE_FORMAT = "defaultrenderer.template";
  private static final String DEFAULT_FORMAT = "[${uri}, ${lang}]";
  private static final String TOK_LANG = "lang";
  private static final String TOK_URI = "uri";     
  private static final String TOK_FROM = "from";      
  private static final String TOK_TO   = "to"; 

  public DefaultRenderer( RendererManager _rendererManager)
  {
    super( _rendererManager );
  }

  public ConfigFormat getConfigFormat()
  {
    return ConfigFormat.NESTED_PROPERTIES;
  }
  
  /**
   * Only nested properties that contain the template key are accepted; any other object, including
   * null, is rejected.
   */
  public boolean acceptConfiguration( Object configurationContent )
  {
    if (configurationContent instanceof NestedProperties)
    {
      return (((NestedProperties) configurationContent).containsKey(PROPERTY_TEMPLATE_FORMAT));
    }
    return false;
  }

  @Override
  protected ConfigDesc createConfigurationDescription()
  {
    ConfigDesc configDesc = new ConfigDesc("");
    configDesc.addEntry(PROPERTY_TEMPLATE_FORMAT, ConfigNodeType.STRING, "defaultrenderer.format", "defaultrenderer.format.desc");
    return configDesc ;
  }

  public Object createTemplateConfigValue()
  {
    NestedProperties properties = new NestedProperties();
    properties.setProperty(PROPERTY_TEMPLATE_FORMAT, DEFAULT_FORMAT);
    return properties;
  }

  @Override
  protected void renderDownload( IRequest request, IResponse response, IContentObjectValue value, NestedProperties configuration ) throws RequestException
  {
    renderInline(request, response, value, configuration);
  }

  @Override
  protected void renderInline( IRequest request, IResponse response, IContentObjectValue value, NestedProperties configuration ) throws RequestException
  {
    try
    {
      String format = null;
      if (configuration != null)
      {
        // A configuration without the key leaves format null, so the default template is used.
        format = configuration.getProperty(PROPERTY_TEMPLATE_FORMAT);
      }
      if (format == null)
      {
        format = DEFAULT_FORMAT;
      }
      // Scans left to right: last marks the first character not yet written, and open marks the
      // next "${". For "[${uri}, ${lang}]" this writes "[", the URI, ", ", the language and, after
      // the loop, "]". An empty template writes nothing.
      int last = 0;
      int open  = format.indexOf("${");
      int close = -1;
      // indexOf starts its search at last, so a found placeholder always satisfies open >= last;
      // the loop ends only when indexOf returns -1.
      while (open >= last)
      {
        append(request, response, format.substring(last, open));
        // An unterminated placeholder such as "${uri" stops rendering with an internal server
        // error that carries the placeholder's start offset. Text before it has already been
        // appended.
        close = format.indexOf('}', open);
        if (close == -1)
        {
          throw RequestException.internalServerError(new ParseException(format, open), request, response).build();
        }
        String token = format.substring(open + 2, close);
        // Token names are compared exactly and case-sensitively; an unrecognized name like ${foo}
        // is dropped from the output without an error.
        if (token.equals(TOK_URI))
        {
          append(request, response, value.getContentObject().getUri());
        }
        else if (token.equals(TOK_LANG))
        {
          append(request, response, value.getLanguage());
        }
        else if (token.equals(TOK_FROM))
        {
          Locale loc = value.getLanguage();
          // Dates are formatted in the medium style of the value's own language locale.
          DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
          append(request, response, df.format(value.getValidFrom()));
        }
        else if (token.equals(TOK_TO))
        {
          Date toDate = value.getValidTo();
          // A value with no end of validity is shown as "-".
          if (toDate == null)
          {
            append(request, response, "-");
          }
          else
          {
            Locale loc = value.getLanguage();
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
            append(request, response, df.format(toDate));
          }
        }
        // Resume after the closing brace so that the next search and the next literal copy skip
        // the consumed placeholder.
        last = close + 1;
        open  = format.indexOf("${",  last);
      }
      if (last < format.length())
      {
        append(request, response, format.substring(last));
      }
    }
    catch( PersistencyException ex)
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
  }
}
