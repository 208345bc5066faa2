package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYToggleButton;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.util.ULCIcon;

/**
 * A toggle button.
 */
public class RToggleButton extends ULCYToggleButton
        implements IRichComponent, IStylableWidget, IIconButtonWidget
{

    private static final long serialVersionUID = 1L;

    private IRichComponentAPI fImpl;

    /**
     * Creates an initially unselected toggle button without setting the text or
     * image.
     */
    public RToggleButton()
    {
        super();
        initialize();
    }

    /**
     * Creates an initially unselected toggle button with the specified image
     * but no text.
     * 
     * @param icon the image that the button should display
     */
    public RToggleButton(ULCIcon icon)
    {
        super(icon);
        initialize();
    }

    /**
     * Creates a toggle button with the specified image and selection state, but
     * no text.
     * 
     * @param icon the image that the button should display
     * @param selected if true, the button is initially selected; otherwise, the
     *            button is initially unselected
     */
    public RToggleButton(ULCIcon icon, boolean selected)
    {
        super(icon, selected);
        initialize();
    }

    /**
     * Creates an unselected toggle button with the specified text.
     * 
     * @param text the string displayed on the button
     */
    public RToggleButton(String text)
    {
        super(text);
        initialize();
    }

    /**
     * Creates a toggle button with the specified text and selection state.
     * 
     * @param text the string displayed on the toggle button
     * @param selected if true, the button is initially selected; otherwise, the
     *            button is initially unselected
     */
    public RToggleButton(String text, boolean selected)
    {
        super(text, selected);
        initialize();
    }

    /**
     * Creates an unselected toggle button with the specified text and icon.
     * 
     * @param text the string displayed on the button
     * @param icon the image that the button should display
     */
    public RToggleButton(String text, ULCIcon icon)
    {
        super(text, icon);
        initialize();
    }

    /**
     * Creates a toggle button with the specified text, icon, and selection
     * state.
     * 
     * @param text the string displayed on the button
     * @param icon the image that the button should display
     * @param selected if true, the button is initially selected; otherwise, the
     *            button is initially unselected
     */
    public RToggleButton(String text, ULCIcon icon, boolean selected)
    {
        super(text, icon, selected);
        initialize();
    }

    /**
     * Creates a toggle button whose properties are taken from the Action
     * supplied.
     * 
     * @param action the action on which to base the button
     */
    public RToggleButton(IAction action)
    {
        super(action);
        initialize();
    }

    /**
     * Every constructor calls this right after super(...), so fImpl is null until the superclass
     * constructor has returned. All the delegating methods below dereference it without a check.
     */
    private void initialize()
    {
        fImpl = new RichComponentImpl<>(this);
    }

    /**
     * Expands macros in the given value.
     */
    private static String macroExpand(String value)
    {
        // Delegates to the aspect's singleton instance. The icon URI and style setters pass their
        // argument through here first, so fImpl stores the expanded form and the getters return
        // it.
        return (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
                MacroExpandAspect.aspectOf(), value);
    }

    /**
     * {@inheritDoc}
     */
    public IPanelComponentAPI getPanelComponentAPI()
    {
        // The panel component API and the rich component API are the same object.
        return getRichComponentAPI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRichComponentAPI getRichComponentAPI()
    {
        return fImpl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIconUri(String iconUri)
    {
        // Each icon URI setter expands macros before storing. A null URI is passed to the aspect
        // as it is.
        fImpl.setIconUri(macroExpand(
                iconUri));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconUri()
    {
        return fImpl.getIconUri();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPressedIconUri()
    {
        return fImpl.getPressedIconUri();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPressedIconUri(String pressedIconUri)
    {
        fImpl.setPressedIconUri(macroExpand(
                pressedIconUri));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRolloverIconUri()
    {
        return fImpl.getRolloverIconUri();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRolloverIconUri(String rolloverIconUri)
    {
        fImpl.setRolloverIconUri(macroExpand(
                rolloverIconUri));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectedIconUri()
    {
        return fImpl.getSelectedIconUri();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelectedIconUri(String selectedIconUri)
    {
        fImpl.setSelectedIconUri(macroExpand(
                selectedIconUri));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStyle()
    {
        return fImpl.getStyle();
    }

    /**
     * {@inheritDoc}
     */
    public void setStyle(String style)
    {
        fImpl.setStyle(macroExpand(style));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStyleProperties()
    {
        return fImpl.getStyleProperties();
    }

    /**
     * {@inheritDoc}
     */
    public void setStyleProperties(String styleProperties)
    {
        // Unlike setStyle, style properties are handed on without macro expansion.
        fImpl.setStyleProperties(styleProperties);
    }

    /**
     * {@inheritDoc}
     */
    public void setupLayoutStyle()
    {
        fImpl.setupLayoutStyle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupStyle()
    {
        fImpl.setupStyle();
    }
}
