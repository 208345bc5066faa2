/*
 * Gives one field its own copy of its class: a new class of the same Java class is built in the
 * module (a class Task yields clone of Task). The old fields are copied in, class properties
 * follow through the old-to-new field map, and the field is then switched to the new class.
 */
package ch.veltavan.ivy.components;

import java.util.Arrays;
import java.util.Map;

public class ZFCloneAsSingletonCommand extends ZFAbstractReplaceCommand
{
  public ZFCloneAsSingletonCommand(ZField field, ZFacade facade)
  {
    super(field, facade);
  }

  @Override
  protected void performExecute()
  {
    ZClass type = field().getZClass();
    ZClass newType =
            classManager().buildClass(
                    getModule(),
                    "clone of " + type.getName(),
                    type.getClass());

    ZFGenericCopyCommand copyCommand = new ZFGenericCopyCommand(type.fields(), type, newType, zFacade());
    copyCommand.execute();
    Map<ZField, ZField> gateMap = copyCommand.getOldToNewFields();
    newType.copySomeClassProperties(
            field().getZClass(), gateMap);

    quietlyReplaceField(newType, gateMap);

    assert getBadTexts().isEmpty() : Arrays.toString(new Object[] {"o1 lost some inscriptions", field()});
    assert getBadConnections().isEmpty() : Arrays.toString(new Object[] {"o1 lost some connections", field()});

    listeners().classChanged(newType);
  }
}
