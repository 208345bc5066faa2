/*
 * Rewrites a legacy web service configuration XML into a newer layout entirely in memory. The
 * stream is parsed to a DOM, passed through a fixed series of in-place edits, and serialized with
 * 4-space indentation into a new byte stream. Session handling and authentication elements become
 * generic property elements, and AXIS endpoint data becomes locationUri and fallbackLocationUri
 * children of service/port nodes. sessionManagerElement and configurationState nodes are dropped.
 * Converter and EndpointUriConverter both edit the same Document, and any failure is rethrown as a
 * RuntimeException.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import ch.veltavan.ivy.application.restricted.AuthenticationType;
import ch.veltavan.ivy.application.restricted.SessionHandling;
import ch.veltavan.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.function.UnaryOperator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LegacyXMLConverter
{
  public static InputStream convert(InputStream stream)
  {
    try
    {
      Document doc = loadDocument(stream);
      LegacyXMLConverter.Converter converter = new LegacyXMLConverter.Converter(doc);
      converter.convertSessionHandlingMode();
      converter.convertAuthentication();
      converter.convertEndpointUris();
      converter.removeUnusedModels();
      return createInputStream(doc);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static Document loadDocument(InputStream stream) throws Exception
  {
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    // External entities and external DTD loading are switched off, so the parser does not fetch
    // content from outside the stream.
    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    return docBuilder.parse(stream);
  }

  private static InputStream createInputStream(Document doc) throws Exception
  {
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    // A namespace-qualified output property, which a transformer that does not recognize it may
    // ignore instead of failing.
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
    DOMSource source = new DOMSource(doc);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    StreamResult result = new StreamResult(outputStream);
    transformer.transform(source, result);
    // The whole result is buffered in memory and returned as a new stream positioned at its first
    // byte.
    return new ByteArrayInputStream(outputStream.toByteArray());
  }

  private static class Converter
  {
    private final Document doc;

    private Converter(Document doc)
    {
      this.doc = doc;
    }

    void convertAuthentication()
    {
      // getElementsByTagName returns a live list that shrinks as each authType is removed, so the
      // loop keeps taking item 0 and ends once no authType is left.
      NodeList authTypeNodes = doc.getElementsByTagName("authType");
      while (authTypeNodes.getLength() > 0)
      {
        Node authType = authTypeNodes.item(0);
        Node parent = authType.getParentNode();
        Node grandParent = parent.getParentNode();
        // The properties go to the grandparent of authType, beside the element that held it; an
        // unknown authType name becomes HTTP_BASIC, and only the password property is flagged as a
        // password.
        addProperty(grandParent, authType, "type", "authType", false,
                text -> AuthenticationType.valueOfName(text).orElse(AuthenticationType.HTTP_BASIC).getName());
        addProperty(grandParent, authType, "username", "username", false, text -> text);
        addProperty(grandParent, authType, "password", "password", true, text -> text);
        addProperty(grandParent, authType, "host", "NTLM.workstation", false, text -> text);
        addProperty(grandParent, authType, "domain", "NTLM.domain", false, text -> text);
        parent.removeChild(authType);
      }
    }

    private void addProperty(Node parent, Node authType, String elementName, String propertyName, boolean isPassword,
            UnaryOperator<String> valueConverter)
    {
      // Only the first child with the given name is used; when there is none, no property is
      // added, so a missing username leaves no empty username property behind.
      NodeList childNodes = authType.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        Node node = childNodes.item(i);
        if (elementName.equals(node.getNodeName()))
        {
          String value = valueConverter.apply(node.getTextContent());
          parent.appendChild(createPropertyElement(propertyName, value, isPassword));
          break;
        }
      }
    }

    void convertSessionHandlingMode()
    {
      // An unrecognized id maps to OFF, which equals the default, so such an element is simply
      // dropped instead of becoming a property.
      convertElementToProperty("sessionHandlingMode", "session.handlingMode", SessionHandling.OFF.getName(),
              text -> SessionHandling.valueOfId(text).orElse(SessionHandling.OFF).getName());
    }

    private void convertElementToProperty(String elementName, String propertyName, String defaultValue,
            UnaryOperator<String> convert)
    {
      NodeList webServiceConfigNodes = doc.getElementsByTagName("webServiceConfig");
      for (int i = 0; i < webServiceConfigNodes.getLength(); i++)
      {
        Node webServiceConfigNode = webServiceConfigNodes.item(i);
        Node childToRemove = null;
        NodeList childNodes = webServiceConfigNode.getChildNodes();
        // Only direct children of each webServiceConfig are searched, and only the first match per
        // config is converted.
        for (int k = 0; k < childNodes.getLength(); k++)
        {
          Node node = childNodes.item(k);
          if (elementName.equals(node.getNodeName()))
          {
            childToRemove = node;
            break;
          }
        }

        if (childToRemove != null)
        {
          String value = convert.apply(childToRemove.getTextContent());
          // Example: a value that maps to OFF's name is removed outright; any other value replaces
          // the element in the same position with a property named propertyName.
          if (!defaultValue.equals(value))
          {
            Element propertyElement = createPropertyElement(propertyName, value, false);
            webServiceConfigNode.replaceChild(propertyElement, childToRemove);
          }
          else
          {
            webServiceConfigNode.removeChild(childToRemove);
          }
        }
      }
    }

    /**
     * Builds a property element with name, value and password children in that order; password
     * holds the text true or false.
     */
    private Element createPropertyElement(String propertyName, String propertyValue, boolean isPassword)
    {
      Element property = doc.createElement("property");
      Element name = doc.createElement("name");
      name.setTextContent(propertyName);
      property.appendChild(name);
      Element value = doc.createElement("value");
      value.setTextContent(propertyValue);
      property.appendChild(value);
      Element password = doc.createElement("password");
      password.setTextContent(Boolean.toString(isPassword));
      property.appendChild(password);
      return property;
    }

    void convertEndpointUris()
    {
      // Default URIs are handled before fallback endpoints; both passes resolve services and ports
      // by the AXIS service class name and create missing service and port elements as they go.
      EndpointUriConverter uriConverter = new EndpointUriConverter(doc);
      uriConverter.convertDefaultUris();
      uriConverter.convertFallbackEndpoints();
    }

    void removeUnusedModels()
    {
      removeNodes("sessionManagerElement");
      removeNodes("configurationState");
    }

    private void removeNodes(String nodeName)
    {
      // Same live-list pattern: removing item 0 drops it from the list, so the loop ends when no
      // node of that name remains anywhere in the document.
      NodeList legacyNodes = doc.getElementsByTagName(nodeName);
      while (legacyNodes.getLength() > 0)
      {
        Node legacyNode = legacyNodes.item(0);
        legacyNode.getParentNode().removeChild(legacyNode);
      }
    }
  }

  static class EndpointUriConverter
  {
    /**
     * Shared by all instances; each lookup asks it for a fresh XPath object.
     */
    private static final XPathFactory xPathfactory = XPathFactory.newInstance();
    private final Document doc;

    EndpointUriConverter(Document doc)
    {
      this.doc = doc;
    }

    void convertDefaultUris()
    {
      NodeList typeToUriNodes = doc.getElementsByTagName("axisEndPointForPortType");
      while (typeToUriNodes.getLength() > 0)
      {
        Node typeToUriNode = typeToUriNodes.item(0);
        convertDefaultUriNode(typeToUriNode);
        typeToUriNode.getParentNode().removeChild(typeToUriNode);
      }
    }

    private void convertDefaultUriNode(Node typToUriNode)
    {
      // The grandparent of axisEndPointForPortType is taken as the configuration node that holds
      // both the service elements and wsdlGeneratedInfo.
      Node wsConfigNode = typToUriNode.getParentNode().getParentNode();
      String serviceClass = findAxisServiceName(wsConfigNode);
      Properties props = PropertiesUtil.createProperties(typToUriNode.getTextContent());
      for (Object endpointKey : props.keySet())
      {
        String uri = (String) props.get(endpointKey);
        Node port = getPort(wsConfigNode, serviceClass, (String) endpointKey);
        Node locationUri = findChild(port.getChildNodes(), WsNode.locationUri);
        if (locationUri == null)
        {
          locationUri = doc.createElement(WsNode.locationUri);
          port.appendChild(locationUri);
        }
        locationUri.setTextContent(uri);
      }
    }

    void convertFallbackEndpoints()
    {
      NodeList configs = doc.getElementsByTagName("webServiceEndPoint");
      while (configs.getLength() > 0)
      {
        Node endPointNode = configs.item(0);
        convertEndPointNode(endPointNode);
        endPointNode.getParentNode().removeChild(endPointNode);
      }
    }

    private void convertEndPointNode(Node endPointNode)
    {
      WsEndPoint endPoint = new WsEndPoint(endPointNode);
      Node parentNode = endPointNode.getParentNode().getParentNode();
      // The grandparent decides the target: endpoints under webServiceConfig become fallback URIs
      // of its port, those under environmentConfigurations go to that environment's own port, and
      // any other endpoint is only removed by the caller.
      if ("webServiceConfig".equals(parentNode.getNodeName()))
      {
        String serviceClass = findAxisServiceName(parentNode);
        Node port = getPort(parentNode, serviceClass, endPoint.portName);
        addFallbackUri(port, endPoint.uri);
      }
      else if ("environmentConfigurations".equals(parentNode.getNodeName()))
      {
        toEnvironmentUri(parentNode, endPoint);
      }
    }

    private void toEnvironmentUri(Node environment, WsEndPoint endPoint)
    {
      // The service class name comes from the node above the environment, while the service and
      // port are found or created inside the environment itself.
      String serviceClass = findAxisServiceName(environment.getParentNode());
      Node port = getPort(environment, serviceClass, endPoint.portName);
      // Within one environment, the first endpoint for a port therefore becomes its locationUri,
      // and later endpoints for the same port become fallbackLocationUri entries.
      boolean hasNoDefaultUri = findChild(port.getChildNodes(), WsNode.locationUri) == null;
      if (hasNoDefaultUri)
      {
        Element defaultUri = doc.createElement(WsNode.locationUri);
        defaultUri.setTextContent(endPoint.uri);
        port.appendChild(defaultUri);
      }
      else
      {
        addFallbackUri(port, endPoint.uri);
      }
    }

    private Node getPort(Node parentNode, String serviceClass, String portName)
    {
      Node service = getServiceByClass(parentNode, serviceClass);
      return getPortByName(service, portName);
    }

    private void addFallbackUri(Node port, String uri)
    {
      Element fallback = doc.createElement("fallbackLocationUri");
      fallback.setTextContent(uri);
      port.appendChild(fallback);
    }

    private Node getPortByName(Node service, String typeRef)
    {
      // Matches only direct port children whose name child equals typeRef; a missing port is
      // appended with a name child, so later calls with the same name reuse it.
      Node port = findNode(service, "./port[name=\"" + typeRef + "\"]");
      if (port == null)
      {
        port = doc.createElement("port");
        service.appendChild(port);
        Element name = doc.createElement("name");
        name.setTextContent(typeRef);
        port.appendChild(name);
      }
      return port;
    }

    private Node getServiceByClass(Node wsConfig, String serviceClass)
    {
      Node service = findNode(wsConfig, "./service[serviceClass=\"" + serviceClass + "\"]");
      if (service == null)
      {
        service = doc.createElement("service");
        Node legacyGenerated = findChild(wsConfig.getChildNodes(), "wsdlGeneratedInfo");
        // New services go before wsdlGeneratedInfo; when there is none, insertBefore with a null
        // reference appends at the end.
        wsConfig.insertBefore(service, legacyGenerated);
        Element clazz = doc.createElement("serviceClass");
        clazz.setTextContent(serviceClass);
        service.appendChild(clazz);
      }
      return service;
    }

    private static String findAxisServiceName(Node wsConfigNode)
    {
      // Expects a wsdlGeneratedInfo/axisServiceClassname path under the given node; its text is
      // the key getServiceByClass matches against serviceClass.
      return findNode(wsConfigNode, "./wsdlGeneratedInfo/axisServiceClassname").getTextContent();
    }

    private static Node findNode(Node parentNode, String xPathExpression)
    {
      try
      {
        XPathExpression expr = xPathfactory.newXPath().compile(xPathExpression);
        return (Node) expr.evaluate(parentNode, XPathConstants.NODE);
      }
      catch (XPathExpressionException ex)
      {
        throw new RuntimeException("Failed to find node by expression " + xPathExpression);
      }
    }

    private static Node findChild(NodeList nodes, String nodeName)
    {
      // Checks only the entries of the given list, by exact node name, and returns the first match
      // or null.
      for (int i = 0; i < nodes.getLength(); i++)
      {
        Node node = nodes.item(i);
        if (node.getNodeName().equals(nodeName))
        {
          return node;
        }
      }
      return null;
    }

    private interface WsNode
    {
      public static final String locationUri = "locationUri";
    }

    private static class WsEndPoint
    {
      private final String uri;
      private final String portName;

      private WsEndPoint(Node endPoint)
      {
        NodeList children = endPoint.getChildNodes();
        // All three children are expected on each webServiceEndPoint; portType names the port that
        // the merged URI is attached to.
        String uriNoPort = findChild(children, "wsEndPointURL").getTextContent();
        String tcpPort = findChild(children, "wsEndPointPort").getTextContent();
        this.uri = mergeUri(uriNoPort, tcpPort);
        this.portName = findChild(children, "portType").getTextContent();
      }

      private static String mergeUri(String uri, String tcpPort)
      {
        String result = uri;
        try
        {
          int port = Integer.parseInt(tcpPort);
          URL endPointURL = new URL(uri);
          // an explicit TCP port, or a plain http URL without one, is written into the URL
          if (endPointURL.getPort() == -1 && endPointURL.getProtocol().equalsIgnoreCase("http") || port != 0)
          {
            // Rebuilding from protocol, host, port and getFile keeps the path and query but drops
            // any fragment or user info.
            endPointURL = new URL(endPointURL.getProtocol(), endPointURL.getHost(), port == 0 ? 80 : port,
                    endPointURL.getFile());
            result = endPointURL.toString();
          }
        }
        catch (Exception e)
        {
          // A non-numeric port or a malformed URL is only printed, and the original URL text is
          // returned unchanged.
          e.printStackTrace();
        }
        return result;
      }
    }
  }
}
