package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.util.ULCIcon;

/**
 * <b>Note: This class is not meant to be instantiated by the developer but to
 * be used on RichDialog user editor!</b>
 * 
 * Individualized ULCLabel to add next functionalities:
 * 
 * <ul>
 * <li>MacroExpand on IconUri property.</li>
 * <li>MacroExpand on Style property.</li>
 * </ul>
 */
public class RLabel extends ULCLabel implements IRichComponent,
        IStylableWidget, IIconWidget {

    /**
     * Constant serial version, so serialized instances keep matching as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private IRichComponentAPI fImpl;

    public RLabel(final String text, final ULCIcon icon, final int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        initialize();
    }

    public RLabel(final String text, final int horizontalAlignment) {
        super(text, horizontalAlignment);
        initialize();
    }

    public RLabel(final String text) {
        super(text);
        initialize();
    }

    public RLabel(final ULCIcon icon, final int horizontalAlignment) {
        super(icon, horizontalAlignment);
        initialize();
    }

    public RLabel(final ULCIcon icon) {
        super(icon);
        initialize();
    }

    public RLabel() {
        super();
        initialize();
    }

    /**
     * Every constructor calls this after super, so fImpl is non-null once construction returns;
     * all style and icon delegates below rely on that.
     */
    private void initialize() {
        fImpl = new RichComponentImpl<>(this);
    }

    /**
     * Returns the
     * <code>IPanelComponentAPI</code> implementation which is responsible for the styling of this component.
     * Same as
     * <code>getRichComponentAPI()</code>
     * .
     * 
     * @return
     *         <code>IPanelComponentAPI</code>.
     * @see IRichComponentAPI
     */
    public IPanelComponentAPI getPanelComponentAPI() {
        return getRichComponentAPI();
    }

    /**
     * Returns the
     * <code>IRichComponentAPI</code> implementation.
     * @return
     *         <code>IRichComponentAPI</code>.
     * @see IRichComponentAPI
     */
    @Override
    public IRichComponentAPI getRichComponentAPI() {
        return fImpl;
    }

    @Override
    public String getIconUri() {
        return fImpl.getIconUri();
    }

    @Override
    public String getStyle() {
        return fImpl.getStyle();
    }

    /**
     * Returns the properties specified for the style (i.e. explicit set properties).
     * @return Name value pairs for all the properties specified for the style.
     */
    @Override
    public String getStyleProperties() {
        return fImpl.getStyleProperties();
    }

    /**
     * Specifies the style properties in an internal format using no macro
     * expansion and no aspects. This is intended for internal (e.g. design
     * time) calls!
     * @param styleProperties
     */
    public void setStyleProperties(final String styleProperties) {
        fImpl.setStyleProperties(styleProperties);
    }

    public void setupLayoutStyle() {
        fImpl.setupLayoutStyle();
    }

    @Override
    public void setupStyle() {
        fImpl.setupStyle();
    }

    /**
     * Allow to set a <code>null</code> value, but the widget will show nothing.
     */
    @Override
    public void setValue(final Object value) {
        // A null value only clears the text to an empty string; the icon and the other label
        // properties stay as they are.
        if (value != null) {
            super.setValue(value);
        } else {
            setText("");
        }
    }

    /**
     * Sets the icon URI after expanding its macros.
     */
    @Override
    public void setIconUri(final String aIconUri) {
        // Macros are expanded once, here at set time, and fImpl receives only the expanded string.
        fImpl.setIconUri(expandMacros(aIconUri));
    }

    /**
     * Sets the style after expanding its macros.
     */
    public void setStyle(final String style) {
        // Unlike setStyleProperties, the style goes through macro expansion before fImpl sees it.
        fImpl.setStyle(expandMacros(style));
    }

    /**
     * Expands the macros of the given value through the macro expand aspect.
     */
    private static String expandMacros(final String value) {
        // Static helper: looks up the MacroExpandAspect instance on every call and passes the
        // value to its macroExpand, casting the result back to String.
        return (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
                MacroExpandAspect.aspectOf(), value);
    }
}
