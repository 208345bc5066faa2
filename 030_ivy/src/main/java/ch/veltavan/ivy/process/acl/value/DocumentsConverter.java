/*
 * Maps between Tool arrays and Document lists by copying only the name and URL of each entry,
 * keeping the order in both directions.
 */
package ch.veltavan.ivy.process.acl.value;

import ch.veltavan.ivy.components.wrap.Tool;
import ch.veltavan.ivy.process.model.value.Document;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class DocumentsConverter
{
  private DocumentsConverter() {}
  
  public static List<Document> toDocs(Tool[] toolArray)
  {
    // A null array fails here with a NullPointerException rather than giving an empty list.
    return Arrays.stream(toolArray).map(tool -> new Document(tool.getToolName(), tool.getUrl())).collect(Collectors.toList());
  }
  
  public static Tool[] toTools(Collection<Document> docs)
  {
    return docs.stream().map(DocumentsConverter::toTool).toArray(Tool[]::new);
  }

  private static Tool toTool(Document doc)
  {
    Tool tool = new Tool();
    tool.setToolName(doc.getName());
    tool.setUrl(doc.getUrl());
    return tool;
  }
}
