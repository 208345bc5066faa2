/*
 * Gathers the names of rich dialog event start elements in a process by walking its process tree
 * with a collector limited to the event-start element class. Each element's visible name is kept
 * only if it is a Java identifier that is not a keyword.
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
    ZClass eventStartZClass = ClassFinderAssistant.getInstance().richDialogEventStartZClass;
    ProcessObjectCollectorOp<String> operation = new ProcessObjectCollectorOp<String>(eventStartZClass){

      @Override
      protected void collect(List<String> eventNames, ZObject zObj, IProcess p)
      {
        String eventName = zObj.getVisibleName();
        // A name such as "on click", which contains a space, fails this test and is dropped
        // silently.
        if(CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(eventName))
        {
          eventNames.add(eventName);
        }
      }
      
    };
    return ProcessTreeWalker.collect(process, operation);
  }
}
