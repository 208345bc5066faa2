package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.UIComponent;

import java.awt.Color;
import java.util.List;

/**
 * Per-component error source. The mock implementation returns null for the color and the message.
 */
public interface IValidatorManager {

    /**
     * @return the occurred errors on the current UIComponent. Never null.
     */
    public List<IvyErrorObject> getErrors(UIComponent component);

    public Color getMandatoryColor();

    public String getMandatoryMessage();

    public Color getErrorColor();
}
