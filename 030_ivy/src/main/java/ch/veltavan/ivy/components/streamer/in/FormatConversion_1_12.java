/*
 * Performs the same "$.module$:" removal before delegating further, and on finish dissolves the
 * module's ProcessBag class. Each field owned by that class hands its texts, name and identifier
 * to the prototype of its own class, and that class is marked as a process class. ProcessBag
 * itself is then deleted. An identifier already used in the prototype holder is first renamed
 * away, so no two prototype fields end up sharing one.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFChangeFieldIdCommand;
import ch.veltavan.ivy.components.ZFDeleteClassCommand;
import ch.veltavan.ivy.components.ZFFieldNameCommand;
import ch.veltavan.ivy.components.ZFProcessClassCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

import java.util.HashMap;

public class FormatConversion_1_12 extends FormatConversion_2_0 {

    public FormatConversion_1_12(AbstractFileInParser parser) {
        super(parser);
    }

    SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText) {
        if (oldText.indexOf("$.module$:") >= 0) {
            String newText = oldText.replace("$.module$:", "");
            return textCmd(field, subFieldId, newText);
        } else {
            return super.textCommandReplacement(field, subFieldId, oldText);
        }
    }

    private SpecsCommand textCmd(ZField field, String aspect, String text) {
        SpecsCommand comm = super.textCommandReplacement(field, aspect, text);
        if (comm != null)
            return comm;
        else
            return new ZFTextCommand(field, aspect, text, getZFacade());
    }

    void finish() {
        ComponentModule module = getParser().getModule();
        ZClass processBagClass = module.getClass("ProcessBag".intern());
        if (processBagClass == null) {
            // With assertions disabled a missing ProcessBag just ends this step without any
            // change.
            assert false : "ProcessBag not found in module: " + getParser().getModule();
            return;
        }
        ZClass protoHolder = module.getPrototypeHolder();
        for (ZField field : processBagClass.ownFields()) {
            ZField proto = field.getZClass().getPrototype();
            proto.quietlyCopyTexts(field, null);
            new ZFFieldNameCommand(proto, field.getName(), getZFacade()).execute();
            new ZFProcessClassCommand(field.getZClass(), true, getZFacade()).execute();
            String id = field.getFieldIdentifier();
            // The clash must be resolved before the prototype takes the id, otherwise two fields
            // in the prototype holder would carry it.
            if (!id.equals(proto.getFieldIdentifier())) {
                ZField protoField = module.getField(protoHolder, id);
                if (protoField != null) {
                    changeProtoFieldNumber(protoField);
                }
                new ZFChangeFieldIdCommand(proto, id, getZFacade()).execute(); // get the id to the prototype field
            }
        }
        new ZFDeleteClassCommand(processBagClass, false, getZFacade()).execute();
    }

    private void changeProtoFieldNumber(ZField field) {
        ComponentModule module = getParser().getModule();
        ZClass protoHolder = module.getPrototypeHolder();
        String id = field.getFieldIdentifier();
        // Appends x until the identifier is free, e.g. "f3" becomes "f3x", then "f3xx" if that is
        // taken too.
        do {
            id = id + "x";
        } while (module.getField(protoHolder, id) != null);
        new ZFChangeFieldIdCommand(field, id, getZFacade()).execute();
    }
    
    String convertClassId(String oldId) {
        // The superclass conversion runs first, and its result is replaced only when iconIdMap has
        // an entry for it.
        oldId = super.convertClassId(oldId);
        String newId = iconIdMap.get(oldId);
        return (newId != null) ? newId : oldId;
    }
    
    private final HashMap<String, String> iconIdMap = new HashMap<String, String>();

}
