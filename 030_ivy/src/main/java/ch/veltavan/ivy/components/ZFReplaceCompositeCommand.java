/*
 * Replaces a field whose type is a composite class with a field of a newly built class modelled on
 * a template class. The fields of the old type are copied into the new class, which yields an
 * old-to-new field map. That map carries class properties and the field replacement across. The
 * new class takes the template's info class name and prototype symbol. The replacing field keeps
 * the old field's identifier, color style, size and label position, and listeners get a single
 * classChanged at the end.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.components.visual.ZFColorStyleCommand;
import ch.veltavan.ivy.components.visual.ZFFieldSymbolCommand;
import ch.veltavan.ivy.components.visual.ZFLabelPositionCommand;
import ch.veltavan.ivy.components.visual.ZFSizeCommand;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import java.util.Map;

/**
 * Replaces a field of a composite ZClass with a different ZClass.<p>
 *
 * It copies all gates of the composite into the new type and keeps the
 * visual appearance of the old field.
 */
public class ZFReplaceCompositeCommand extends ZFAbstractReplaceCommand {

    private final ZClass newCompositeType;

    public ZFReplaceCompositeCommand(ZField field, ZClass newCompsiteType,
            ZFacade zFacade) {
        super(field, zFacade);
        this.newCompositeType = newCompsiteType;
    }

    @Override
    protected void performExecute() {
        String oldId = field().getFieldIdentifier();
        ZClass type = field().getZClass();

        // getClass() is the runtime Java class of the template, so the new class has the same Java
        // type and name and is built in this command's module.
        ZClass newType = classManager().buildClass(getModule(),
                newCompositeType.getName(),
                newCompositeType.getClass());

        ZFGenericCopyCommand gcc = new ZFGenericCopyCommand(type.fields(),
                type, newType, zFacade());
        gcc.execute();
        Map<ZField, ZField> gateMap = gcc.getOldToNewFields();
        newType.copySomeClassProperties(field().getZClass(), gateMap);

        setInfoClass(newType);

        // Must run before copyVisualAppearance and the identifier change, since both act on
        // getNewField().
        quietlyReplaceField(newType, gateMap);
        copyVisualAppearance();
        new ZFChangeFieldIdCommand(getNewField(), oldId, zFacade()).execute();

        listeners().classChanged(newType);
    }

    private void setInfoClass(ZClass newType) {
        ZFClassInfoCommand info = new ZFClassInfoCommand(newType,
                newCompositeType.getInfoClassName(), zFacade());
        info.execute();
    }

    private void copyVisualAppearance() {
        Symbol newSymbol = newCompositeType.getPrototype().getVisualAttr().getSymbol();
        new ZFFieldSymbolCommand(getNewField().getZClass().getPrototype(), newSymbol, zFacade())
            .execute();

        VisualAttr oldVisualAttr = field().getVisualAttr();

        new ZFColorStyleCommand(getNewField(), oldVisualAttr.getStyle(), zFacade()).execute();
        new ZFSizeCommand(getNewField(), oldVisualAttr.getSize(), zFacade()).execute();
        new ZFLabelPositionCommand(getNewField(), oldVisualAttr.getRelativeLabelPosition(),
                zFacade()).execute();
    }
}
