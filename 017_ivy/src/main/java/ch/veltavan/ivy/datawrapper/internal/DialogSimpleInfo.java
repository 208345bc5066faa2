/*
 * Reads and writes a dialog element's template URL and template wizard link properties, and
 * exposes the element's data as the in variable. The template is stored as a string literal with
 * an .ivc suffix that the getter strips. The link properties are kept as Properties text in one
 * aspect. Subclasses add their own aspects to the two claimed here.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IDialogSimpleInfo;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Wraps the template and template wizard (link properties) aspects of a dialog element.
 */
public class DialogSimpleInfo extends NodeInfo<DataWrapperNode<?>> implements IDialogSimpleInfo
{
  private static final List<String> OWN_ASPECTS = Arrays.asList(
          Aspects.TEMPLATE,
          Aspects.TEMPLATE_WIZARD);

  public DialogSimpleInfo(DataWrapperNode<?> dataWrapper)
  {
    super(dataWrapper);
  }

  @Override
  public String getTemplateURL()
  {
    // A missing aspect is read as the literal of an empty string.
    String url = StringUtil.literal2String(getText(Aspects.TEMPLATE, "\"\""));
    // For a stored value of "page.ivc", the suffix is removed and page is returned.
    if (url != null && url.trim().endsWith(".ivc"))
    {
      return url.substring(0, url.length() - ".ivc".length());
    }
    return url == null ? "" : url;
  }

  /** {@inheritDoc} */
  @Override
  public void setTemplateURL(String url)
  {
    // The .ivc suffix is added only when the URL contains no dot at all: page is stored as
    // page.ivc, while page.html is stored as it is.
    if (url != null && url.length() > 0 && url.indexOf(".") < 0)
    {
      setText(Aspects.TEMPLATE, StringUtil.string2Literal(url + ".ivc"));
    }
    else
    {
      setText(Aspects.TEMPLATE, StringUtil.string2Literal(url));
    }
  }

  @Override
  public Properties getLinkProperties()
  {
    Properties props = new Properties();
    String lp = getText(Aspects.TEMPLATE_WIZARD, "");
    // Empty or missing text yields an empty Properties object without parsing.
    if (lp.length() > 0)
    {
      try
      {
        InputStream is = IOUtils.toInputStream(lp, Charset.defaultCharset());
        props.load(is);
      }
      catch (IOException ioex)
      {
        // should never happen
        assert false;
      }
    }
    return props;
  }

  /** {@inheritDoc} */
  @Override
  public void setLinkProperties(Properties props)
  {
    try
    {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The Properties text format written here is the one getLinkProperties parses back.
      props.store(stream, "");
      setText(Aspects.TEMPLATE_WIZARD, stream.toString());
    }
    catch (IOException ioex)
    {
    	//should never happen
    	assert false;
    }
  }

  @Override
  public String getInObjectName()
  {
    return IvyScriptProcessVariables.IN.getVariableName();
  }

  @Override
  public IIvyClass<?> getInObjectType()
  {
    return getType();
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    // Only the template aspects are claimed here.
    return OWN_ASPECTS.contains(aspect);
  }
  
  @Override
  public Variable[] getVariables() 
  {
    // Exactly one variable, in, typed by the element's data class.
    return new Variable[] { new Variable(getInObjectName(), getInObjectType()) };
  }

}
