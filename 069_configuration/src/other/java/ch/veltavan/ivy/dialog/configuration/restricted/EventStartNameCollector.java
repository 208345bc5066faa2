/*
 * Gathers the visible names of user dialog event start elements in a process by walking its
 * process tree with a collector operation. Only names that pass the
 * Java-identifier-without-keyword check are kept.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessObjectCollectorOp;
import ch.veltavan.ivy.process.ProcessTreeWalker;

import java.util.List;

public class EventStartNameCollector
{

  public static List<String> getEventNames(IProcess process)
  {
    ZClass eventStartZClass = ClassFinderAssistant.getInstance().userDialogEventStartZClass;
    ProcessObjectCollectorOp<String> operation = new ProcessObjectCollectorOp<String>(eventStartZClass)
    {
      @Override
      protected void collect(List<String> eventNames, ZObject zObj, IProcess p)
      {
        String eventName = zObj.getVisibleName();
        // Names that fail the check, such as one containing a space or equal to "class", are
        // dropped, so the list can hold fewer entries than there are event starts.
        if (CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(eventName))
        {
          eventNames.add(eventName);
        }
      }
      
    };
    return ProcessTreeWalker.collect(process, operation);
  }
}
