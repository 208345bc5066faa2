// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.componentcore;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.jsf.common.ui.internal.utils.WebrootUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** The queries of a web project laid out with its web content in "webContent" (WEB-INF/web.xml there). */
public class DefaultCompCoreQueryFactory extends AbstractCompCoreQueryFactory
{
  @Override
  public AbstractJEEModelProviderQuery createJEEModelProviderQuery(IProject project)
  {
    return new AbstractJEEModelProviderQuery()
    {
      @Override
      public Map<String, String> getContextParams(IProject p)
      {
        Map<String, String> params = new LinkedHashMap<>();
        IFile webXml = WebrootUtil.getWebContentContainer(p).getFile(new Path("WEB-INF/web.xml"));
        if (!webXml.exists())
        {
          return params;
        }
        try (InputStream in = webXml.getContents())
        {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(true);
          factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
          Document document = factory.newDocumentBuilder().parse(in);
          NodeList contextParams = document.getElementsByTagNameNS("*", "context-param");
          for (int i = 0; i < contextParams.getLength(); i++)
          {
            Element param = (Element) contextParams.item(i);
            String name = text(param, "param-name");
            if (name != null)
            {
              params.put(name, text(param, "param-value"));
            }
          }
        }
        catch (IOException | CoreException | ParserConfigurationException | SAXException ex)
        {
          // an unreadable descriptor has no parameters
        }
        return params;
      }
    };
  }

  private static String text(Element parent, String localName)
  {
    NodeList nodes = parent.getElementsByTagNameNS("*", localName);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }

  @Override
  public AbstractVirtualComponentQuery createVirtualComponentQuery(IProject project)
  {
    return new AbstractVirtualComponentQuery()
    {
      @Override
      public IContainer getWebContentFolder(IProject p)
      {
        return WebrootUtil.getWebContentContainer(p);
      }
    };
  }
}
