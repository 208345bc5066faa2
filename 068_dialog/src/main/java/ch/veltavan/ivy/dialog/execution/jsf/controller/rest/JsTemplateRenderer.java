/*
 * Renders the Ajax JavaScript API by feeding a JsTemplateRendererValues model into the FreeMarker
 * template ivyajaxapi.js.ftl. As a Guice singleton, it shares the one Configuration built in the
 * constructor across all writeJS calls.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.Singleton;

import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Writer;

@Singleton
public class JsTemplateRenderer
{
  private Configuration cfg;
  
  JsTemplateRenderer()
  {
     cfg = new Configuration(Configuration.VERSION_2_3_23);

     // Templates are loaded from the classpath, relative to this class's package
     cfg.setClassForTemplateLoading(JsTemplateRenderer.class, "");

     BeansWrapperBuilder bwrapperBuilder = new BeansWrapperBuilder(Configuration.VERSION_2_3_23);
     // A beans wrapper lets the template read the getters of model objects such as the method
     // signatures.
     cfg.setObjectWrapper(bwrapperBuilder.build());
  }

  public void writeJS(Writer targetWriter, JsTemplateRendererValues values) throws IOException
  {
    // A missing template reaches the caller as an IOException.
    Template template = cfg.getTemplate("ivyajaxapi.js.ftl");
    try
    {
      template.process(values.getRootMap(), targetWriter);
    }
    catch (TemplateException ex)
    {
      // The checked template error is rethrown unchecked, and any partial output is left
      // unflushed.
      throw new IvyRuntimeException("Could not render JS", ex);
    }
    targetWriter.flush();
  }


}
