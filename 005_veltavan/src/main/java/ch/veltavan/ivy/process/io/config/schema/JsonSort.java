/*
 * Orders field names so that names in a fixed list come in list order, any name not in the list
 * sorts ahead of every listed name, and unlisted names are ordered alphabetically ignoring case.
 */
package ch.veltavan.ivy.process.io.config.schema;

import java.util.Comparator;
import java.util.List;

/**
 * Sort field of elements in Ivy Designer
 */
class JsonSort implements Comparator<String>
{
  /**
   * A name's position in this list is its rank; indexOf gives -1 for a name that is absent.
   */
  private static List<String> SORTING = List.of(
          // call sub
          "dialog",
          "processCall",
          //// call + program
          "call",
          //// call program
          "signature",
          "input",
          "result",
          //// call ibb
          "guid",
          // script + program
          "javaClass",
          "userConfig",
          // alt, html
          "link",
          // event, start, end 
          "eventId",
          //// event
          "timeout",
          "request",
          "permission",
          "triggerable",
          "persistOnStart",
          //signal extension
          "signalCode",
          "attachToBusinessCase",
          // end
          "throws",
          "exception",
          // rq, wc
          "query",
          "clientId",
          "operation",
          "properties",
          "method",
          "target",
          "body",
          "response",
          "headers",
          "message",
          "attachments",
          "failIfMissingAttachments",
          "task",
          "tasks",
          //// wf
          "case",
          "page",
          "cache",
          //// web service scripting
          "output",
          "code",
          "exceptionHandler",
          "sudo"
  );

  @Override
  public int compare(String field1, String field2)
  {
    Integer index1 = SORTING.indexOf(field1);
    Integer index2 = SORTING.indexOf(field2);
    // For example, timeout (11) sorts after call (2), and an unlisted name (-1) comes before
    // dialog (0).
    int index = Integer.compare(index1, index2);
    if (index != 0)
    {
      return index;
    }
    // Reached only when both names are unlisted or the names are equal, because distinct listed
    // names always have distinct indexes.
    return String.CASE_INSENSITIVE_ORDER.compare(field1, field2);
  }

}
