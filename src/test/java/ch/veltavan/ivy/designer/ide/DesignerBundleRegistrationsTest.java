package ch.veltavan.ivy.designer.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The designer bundle's registrations (designer/plugin.xml, the engine's plugin.xml that the host assembly adds to it,
 * the activators of designer/MANIFEST.MF and designer/bundles.tsv, the stand-in plug-ins of designer/standins) name
 * only classes of the build.
 */
class DesignerBundleRegistrationsTest
{
  private static final List<String> CLASS_ATTRIBUTES = List.of("class", "delegate", "matchingStrategy", "searchResultClass",
      "labelProvider", "contentProvider", "typeMapper", "tabDescriptorProvider", "values");

  @Test
  void registrationsNameExistingClasses() throws Exception
  {
    var names = new ArrayList<String>();
    classAttributes("designer/plugin.xml", names);
    int designer = names.size();
    classAttributes("plugin.xml", names);
    for (String standIn : List.of("org.eclipse.m2e.core", "org.eclipse.jem.workbench", "org.eclipse.jem.beaninfo",
        "org.eclipse.wst.common.project.facet.core"))
    {
      classAttributes("designer/standins/" + standIn + "/plugin.xml", names);
    }
    for (String line : resource("designer/MANIFEST.MF").lines().toList())
    {
      if (line.startsWith("Bundle-Activator:"))
      {
        names.add(line.substring("Bundle-Activator:".length()).trim());
      }
    }
    for (String line : resource("designer/bundles.tsv").lines().toList())
    {
      if (!line.startsWith("#") && !line.isBlank())
      {
        names.add(line.split("\t")[1]);
      }
    }
    assertTrue(designer > 100, "designer registrations: " + designer);

    var missing = new ArrayList<String>();
    for (String name : names)
    {
      try
      {
        Class.forName(name, false, getClass().getClassLoader());
      }
      catch (ClassNotFoundException | LinkageError ex)
      {
        missing.add(name + " (" + ex + ")");
      }
    }
    assertEquals(List.of(), missing);
  }

  private void classAttributes(String resource, List<String> names) throws Exception
  {
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource))
    {
      NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
      for (int i = 0; i < elements.getLength(); i++)
      {
        var element = (Element) elements.item(i);
        for (String attribute : CLASS_ATTRIBUTES)
        {
          if (element.hasAttribute(attribute))
          {
            // "class:data" hands the data to the class's setInitializationData
            names.add(element.getAttribute(attribute).split(":")[0]);
          }
        }
      }
    }
  }

  private String resource(String name) throws Exception
  {
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(name))
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
