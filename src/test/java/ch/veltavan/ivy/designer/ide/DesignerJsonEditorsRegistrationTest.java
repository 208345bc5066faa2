package ch.veltavan.ivy.designer.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditor;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.client.DataClassEditorClient;
import ch.veltavan.ivy.designer.json.ui.editor.JsonFileEditorOverride;
import ch.veltavan.ivy.dialog.configuration.FormNameExtensions;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Data class and form files reach their editors in the workbench: the content type that JsonFileEditorOverride reads
 * covers the code's file extensions, the editors are bound to it, and the override is registered.
 */
class DesignerJsonEditorsRegistrationTest
{
  private static final String JSON_TYPE = "ch.veltavan.ivy.json.type";

  @Test
  void dataClassAndFormFilesReachTheirEditors() throws Exception
  {
    Document plugin;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("designer/plugin.xml"))
    {
      plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
    String patterns = "";
    for (Element type : elements(plugin, "content-type"))
    {
      if (JSON_TYPE.equals(type.getAttribute("id")))
      {
        patterns = type.getAttribute("file-patterns");
      }
    }
    List<String> patternList = List.of(patterns.split(","));
    assertTrue(patternList.contains("*" + DataClassFileExtensions.DATA_CLASS_EXTENSION_WITH_DOT), patterns);
    assertTrue(patternList.contains("*" + FormNameExtensions.EXTENSION), patterns);

    var bound = new ArrayList<String>();
    for (Element editor : elements(plugin, "editor"))
    {
      for (Element binding : elements(editor, "contentTypeBinding"))
      {
        if (JSON_TYPE.equals(binding.getAttribute("contentTypeId")))
        {
          bound.add(editor.getAttribute("id"));
        }
      }
    }
    assertTrue(bound.containsAll(List.of(DataClassEditorClient.ID, JsonFileEditorOverride.DATACLASS_EDITOR_ID,
        DataClassEditor.ID, "ch.veltavan.ivy.dialog.form.ui.FormEditor")), bound.toString());

    var overrides = new ArrayList<String>();
    for (Element override : elements(plugin, "editorAssociationOverride"))
    {
      overrides.add(override.getAttribute("class"));
    }
    assertTrue(overrides.contains(JsonFileEditorOverride.class.getName()), overrides.toString());
  }

  private static List<Element> elements(Object parent, String name)
  {
    NodeList nodes = parent instanceof Document doc ? doc.getElementsByTagName(name)
        : ((Element) parent).getElementsByTagName(name);
    var list = new ArrayList<Element>();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      list.add((Element) nodes.item(i));
    }
    return list;
  }
}
