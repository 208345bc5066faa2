/*
 * Converts older element metadata into the elementInfo XML form. Step fields are built as
 * grid-step fields. An .xml text is rewritten from the older name DTDs and marks its module.
 * Separate description, name style, URL and tool-name texts are written into the field's XML
 * access object only for unmarked modules, and are always dropped as texts. afterBuildField gives
 * big classes of unmarked modules an .xml port. The marked-module set is shared by all calls, so
 * results depend on reading order.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.components.wrap.Tool;

import java.util.HashSet;

public class FormatConversion_1_3 extends FormatConversion_1_4 {

    public FormatConversion_1_3(AbstractFileInParser parser) {
        super(parser);
    }

    SpecsCommand buildFieldCommandReplacement(ZClass bigClass, ZClass type, String id, String name) {
        if (type == ClassFinderAssistant.getInstance().stepZClass) {
            return new ZFBuildFieldCommand(bigClass, ClassFinderAssistant.getInstance().gridStepZClass, id, name, getZFacade());
        } else
            return super.buildFieldCommandReplacement(bigClass, type, id, name);
    }

    SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText) {
        ComponentModule module;
        try {
            // A failure resolving the owner's module leaves module null, which skips marking and
            // the access-object writes but not the conversion or dropping of the text.
            module = field.getOwner().getModule();
        } catch (Exception ex) {
            module = null;
        }
        if (isAspect(".xml", subFieldId)) {
            // Once marked, later .dscr, .nameStyle, .url and .means texts of this module are
            // dropped instead of written into the access object.
            if (module != null)
                modulesWithXmlAccess.add(module);
            // The field's access object is discarded before the new XML text is set; newCommand
            // returns null if the port cannot be resolved.
            field.removeXMLAccessObject();
            return newCommand(field, subFieldId, replaceXml(oldText));
        } else if (isAspect(".dscr", subFieldId)) {
            if (module != null && !modulesWithXmlAccess.contains(module)) {
                ElementInfoAccess xmlAcc = getXMLAccessObject(field);
                xmlAcc.setDescription(oldText, getZFacade());
            }
            // A no-op is returned in every case, so the old text is never set as an ordinary text
            // value.
            return SpecsNopCommand.SINGLETON;
        } else if (isAspect(".nameStyle", subFieldId)) {
            if (module != null && !modulesWithXmlAccess.contains(module)) {
                ElementInfoAccess xmlAcc = getXMLAccessObject(field);
                xmlAcc.setNameAndStyle(xmlAcc.getName(), oldText, getZFacade());
            }
            return SpecsNopCommand.SINGLETON;
        } else if (isAspect(".url", subFieldId)) {
            if (module != null && !modulesWithXmlAccess.contains(module)) {
                ElementInfoAccess xmlAcc = getXMLAccessObject(field);
                Tool[] tools = xmlAcc.getTools();
                // With no tools yet a single empty tool is created; only the first tool is
                // changed, and .means works the same way for the tool name.
                if (tools.length == 0)
                    tools = new Tool[] {new Tool()};
                tools[0].setUrl(oldText);
                xmlAcc.setTools(tools, getZFacade());
            }
            return SpecsNopCommand.SINGLETON;
        } else if (isAspect(".means", subFieldId)) {
            if (module != null && !modulesWithXmlAccess.contains(module)) {
                ElementInfoAccess xmlAcc = getXMLAccessObject(field);
                Tool[] tools = xmlAcc.getTools();
                if (tools.length == 0)
                    tools = new Tool[] {new Tool()};
                tools[0].setToolName(oldText);
                xmlAcc.setTools(tools, getZFacade());
            }
            return SpecsNopCommand.SINGLETON;
        } else if (ClassFinderAssistant.getInstance().gridStepZClass == field.getZClass()) {
            try {
                if (getParser().fieldOf(field.getZClass(), subFieldId) == null)
                    return SpecsNopCommand.SINGLETON;
            } catch (Exception ex) {
                return SpecsNopCommand.SINGLETON;
            }
        }
        return super.textCommandReplacement(field, subFieldId, oldText);
    }

    private String replaceXml(String oldText) {
        // The replacement DOCTYPE is shorter, so a shrunk text means the extended DOCTYPE was
        // present. In that case the extended layout is converted: the tools and versions wrappers
        // are removed and their row elements renamed.
        String newText = oldText.replaceAll("<!DOCTYPE nameMultiLangExtended SYSTEM 'nameMultiLangExtended.dtd'>", "<!DOCTYPE elementInfo SYSTEM 'elementInfo.dtd'>");
        if (oldText.length() > newText.length()) {
            newText = newText.replaceAll("<nameMultiLangExtended javaClass='veltavan.cs.wrap.ElementNamePageAccess'>", "<elementInfo>");
            newText = newText.replaceAll("<desc></desc>", "");
            newText = newText.replaceAll("<tools>", "");
            newText = newText.replaceAll("</tools>", "");
            newText = newText.replaceAll("<toolRow>", "<tool>");
            newText = newText.replaceAll("</toolRow>", "</tool>");
            newText = newText.replaceAll("<versions>", "");
            newText = newText.replaceAll("</versions>", "");
            newText = newText.replaceAll("<versionRow>", "<version>");
            newText = newText.replaceAll("</versionRow>", "</version>");
            newText = newText.replaceAll("</nameMultiLangExtended>", "</elementInfo>");
        } else {
            newText = oldText.replaceAll("<!DOCTYPE nameMultiLang SYSTEM 'nameMultiLang.dtd'>", "<!DOCTYPE elementInfo SYSTEM 'elementInfo.dtd'>");
            newText = newText.replaceAll("<nameMultiLang javaClass='veltavan.cs.wrap.NameAccess'>", "<elementInfo>");
            newText = newText.replaceAll("</nameMultiLang>", "</elementInfo>");
        }
        // Empty name and nameStyle elements are removed in either layout.
        newText = newText.replaceAll("<name></name>", "");
        newText = newText.replaceAll("<nameStyle></nameStyle>", "");
        return newText;
    }

    private SpecsCommand newCommand(ZField field, String subFieldId, String newText) {
        try {
            ZField port = getParser().fieldOf(field.getZClass(), subFieldId);
            return new ZFTextCommand(field, port, newText, getZFacade());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private boolean isAspect(String aspect, String subFieldId) {
        // True for the bare aspect or an id ending in a bar plus the aspect, e.g. "a|.xml" matches
        // .xml but "a.xml" does not.
        if (aspect.equals(subFieldId) || subFieldId.endsWith("|" + aspect))
            return true;
        else
            return false;
    }

    void afterBuildField(ZClass bigClass, ZField field) {
        // The port is added only when four conditions hold: the module has no .xml text read so
        // far, the field's class lacks an .xml field, it is a BigZClass, and it is outside the
        // standard module.
        if (!modulesWithXmlAccess.contains(bigClass.getModule())) {
            ZField xmlField = field.getZClass().fieldWithAspect(".xml");
            ZClass fieldClass = field.getZClass();
            if (xmlField == null && (fieldClass instanceof BigZClass) && (StandardModule.getInstance() != fieldClass.getModule())) {
                try {
                    ZClass type = getParser().resolveClass("veltavan/system/cs|TextInP");
                    ZFBuildFieldCommand cmd = new ZFBuildFieldCommand(fieldClass, type, ".xml", ".xml", getZFacade());
                    cmd.execute();
                    xmlField = cmd.getField();
                } catch (FileInException ex) {
                    // With assertions disabled the class simply stays without an .xml port.
                    assert false : "Cannot build .xml TextPort during conversion in " + fieldClass.getName();
                }
            }
        }
        super.afterBuildField(bigClass, field);
    }

    private ElementInfoAccess getXMLAccessObject(ZField field) {
        ElementInfoAccess xmlAcc = field.getXMLAccessObject();
        // Expects an .xml port on the field's class; the assertion names the class when there is
        // none.
        assert xmlAcc != null : "No .xml port in " + field.getZClass().getName();
        return xmlAcc;
    }

    /**
     * Modules for which an .xml text has been read; filled in textCommandReplacement and consulted
     * there and in afterBuildField.
     */
    private HashSet<ComponentModule> modulesWithXmlAccess = new HashSet<ComponentModule>(10);
}
