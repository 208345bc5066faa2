/*
 * Records, while fields are built, which field belongs to the ">Proto" class and what kind of
 * process is being read. finish then stores that kind as a new text port field. The kind starts as
 * NORMAL. It becomes CALLABLE_SUB or WEB_SERVICE when a sub or web service start or end element is
 * built. When both kinds occur, the element built last decides.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

public class FormatConversion_3_3 extends FormatConversion_3_4 implements Aspects
{
  private ProcessKind processKind = ProcessKind.NORMAL;
  private ZField processField;

  public FormatConversion_3_3 ( AbstractFileInParser _parser)
  {
    super(_parser);
  }

  @Override
  void afterBuildField(ZClass bigClass, ZField field)
  {
    super.afterBuildField(bigClass, field);
    if(bigClass.getName().equals(">Proto"))
    {
      // If several fields are built under ">Proto", the last one is kept.
      this.processField = field;
    }
    
    if(field.getZClass() == ClassFinderAssistant.getInstance().endSubZClass ||
       field.getZClass() == ClassFinderAssistant.getInstance().startSubZClass)
    {
      this.processKind = ProcessKind.CALLABLE_SUB;
    }
    else if(field.getZClass() == ClassFinderAssistant.getInstance().endWSZClass ||
    			  field.getZClass() == ClassFinderAssistant.getInstance().startWSZClass)
    {
      this.processKind = ProcessKind.WEB_SERVICE;
    }
  }

  @Override
  void finish()
  {
    super.finish();
    
    // This must be called after every field is built. With assertions turned off, a missing
    // ">Proto" field fails at processField.getZClass() instead.
    assert processField != null;
    
    // build field for process kind
    ZFBuildFieldCommand command = new ZFBuildFieldCommand(
    		processField.getZClass(),
        ClassFinderAssistant.getInstance().textPortZClass,
        B_PROCESS_KIND,
        B_PROCESS_KIND,
        this.getZFacade());
    command.execute();
    // The field is created first so that its command can supply the target of the text. The stored
    // text is the enum constant's name, for example "CALLABLE_SUB".
    new ZFTextCommand(processField, command.getField(), this.processKind.name(), this.getZFacade()).execute();
  }

}
