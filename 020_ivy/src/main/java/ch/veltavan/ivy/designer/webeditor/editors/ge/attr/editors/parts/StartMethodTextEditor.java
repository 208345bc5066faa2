/*
 * Shows a user dialog start method as read-only text and works out which element attributes change
 * when another method is picked. The first non-blank setValue builds an input object from the
 * method name and the current parameter values read from the source element. setReturnObject later
 * supplies the picked result. getImpactedAttributes compares the two: it clears every old
 * parameter, then writes the new start method with its parameter values, or a blank start method
 * if the text is empty.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.SelectedLogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter.ParameterElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod.MatchedStartMethod;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class StartMethodTextEditor extends InputTextEditor {

    /**
     * This is untyped, and only a SelectedLogicElement contributes new parameter values in
     * getImpactedAttributes.
     */
    private Object fReturnObject;
    private SelectedLogicElement fInputObject;
    /**
     * This is filled as a side effect of findParameters or through setMatchedStartMethod.
     */
    private IUdMethodDesc fMatchedStartMethod;

    public StartMethodTextEditor(AbstractCompositeEditor editor, String attrName) {
        super(editor, attrName);
    }

    @Override
    protected void createInput(Composite parent) {
        super.createInput(parent);

        // the start method cannot be typed in directly
        getPromptInputText().setEnabled(false);
    }

    public Map<String, String> getImpactedAttributes() {
        Map<String, String> values = new HashMap<>();

        // With no input object no start method was loaded, and an unchanged return object means
        // there is nothing to write.
        if (fInputObject == null || fInputObject.equals(fReturnObject)) {
            return values;
        }

        // Old parameters are cleared first so that new values written afterwards overwrite them;
        // with old parameters a and b and new parameter b=x, the result holds a="", b=x and
        // startMethod.
        putRemovedParamAttributesTo(values);

        // A blank field stores its blank text as startMethod, and getValue is empty while the
        // prompt shows.
        if (StringUtils.isBlank(getValue())) {
            String startMethodKey = "startMethod";
            values.put(startMethodKey, getValue());
        } else if (fReturnObject instanceof SelectedLogicElement) {
            putAddedParamAttributesTo(values);
        }

        return values;
    }

    private void putAddedParamAttributesTo(Map<String, String> values) {
        SelectedLogicElement logicReturnObject = (SelectedLogicElement) fReturnObject;
        String name = logicReturnObject.getName();
        values.put("startMethod", name);

        for (ParameterElement parameterElement : logicReturnObject.getParameterElements()) {
            values.put(parameterElement.getName(), parameterElement.getValue());
        }
    }

    private void putRemovedParamAttributesTo(Map<String, String> values) {
        for (ParameterElement parameterElement : fInputObject.getParameterElements()) {
            values.put(parameterElement.getName(), StringUtils.EMPTY);
        }
    }

    public void setReturnObject(Object returnObject) {
        fReturnObject = returnObject;
    }

    @Override
    public void setValue(String value) {
        String tmpValue = value;
        // Only the first non-blank value builds the input object, and later calls show their text
        // unchanged.
        if (StringUtils.isNotBlank(tmpValue) && fInputObject == null) {
            List<ParameterElement> parameterElements = findParameters(tmpValue);

            fInputObject = new SelectedLogicElement(tmpValue + "()", parameterElements);
            fInputObject.setStartMethod(true);

            // Return equals input here, so getImpactedAttributes stays empty until setReturnObject
            // supplies something else.
            fReturnObject = fInputObject;

            tmpValue = fInputObject.toString();
        }

        super.setValue(tmpValue);
    }

    private List<ParameterElement> findParameters(String value) {
        List<ParameterElement> parameterElements = new ArrayList<>();

        Element element = getAttributeEditor().getSourceElement();
        IUserDialog userDialog = UserDialogUtil.getIvyComponentUserDialog(element);
        if (userDialog != null) {
            fMatchedStartMethod = LogicMappingUtil.findMatchedStartMethod(value, element, userDialog);
            if (fMatchedStartMethod != null) {
                List<IUdMethodParameterDesc> paramDescriptions = fMatchedStartMethod.getInputParameterDescriptions();
                for (IUdMethodParameterDesc paramDescription : paramDescriptions) {
                    // DOM getAttribute returns an empty string for a missing attribute, so an
                    // absent parameter gets an empty value.
                    String attributeValue = element.getAttribute(paramDescription.getName());

                    parameterElements.add(new ParameterElement(paramDescription.getName(), attributeValue));
                }
                return parameterElements;
            }
        }

        // Without a user dialog or a matching method the list is empty, and the input object then
        // has no parameters.
        return parameterElements;
    }

    public void setMatchedStartMethod(IUdMethodDesc methodDesc) {
        fMatchedStartMethod = methodDesc;
    }

    public MatchedStartMethod getMatchedStartMethod() {
        // A new object is built on each call from the current text, which is empty while the
        // prompt shows.
        return new MatchedStartMethod(getValue(), fMatchedStartMethod);
    }

}
