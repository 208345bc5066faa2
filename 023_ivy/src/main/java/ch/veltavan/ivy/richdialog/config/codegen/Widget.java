package ch.veltavan.ivy.richdialog.config.codegen;

import java.util.Observable;

/**
 * Observable widget settings. Every setter except setMandatory marks the widget changed and
 * notifies its observers, usually the owning WidgetPair.
 */
public class Widget extends Observable
{
	private Class<?> fFullType;

	private String fText;

	private String fToolTip;

	private String fIcon;

	private String fStyle;
	
	private boolean fMandatory;
	
	private String fValidator;
	
	private String fDataBindingFieldName;

	private WidgetPair fParent;

	/**
	 * Defaults are empty strings, style "default", no type and no validator. The parent must not
	 * be null, because asJavaIdentifier calls it.
	 */
	public Widget(WidgetPair parent)
	{
		fParent = parent;
		fFullType = null;
		fText = "";
		fToolTip = "";
		fIcon = "";
		fStyle = "default";
		fValidator = null;
	  fMandatory = false;
	  fDataBindingFieldName = "";
	}

	/**
	 * Copies every field of the given widget but takes the new parent; observers of the source
	 * widget are not copied.
	 */
	public Widget(WidgetPair parent, Widget widget)
	{
		fParent = parent;
		fFullType = widget.fFullType;
		fText = widget.fText;
		fToolTip = widget.fToolTip;
		fIcon = widget.fIcon;
		fStyle = widget.fStyle;
		fMandatory = widget.fMandatory;
		fValidator =  widget.fValidator;
	  fDataBindingFieldName = widget.fDataBindingFieldName;
	}

	/** Full type, like java.lang.String, ch.veltavan.ivy.gui.html.util.ScrollPane, */
	public Class<?> getFullType()
	{
		return fFullType;
	}

	/**
	 * Returns the identifier for a desired java implementation of a
	 * corresponding widget pair: the names of all enclosing widget pairs, each
	 * followed by an underscore, and then the simple class name of the full
	 * type, if one is set.
	 * 
	 * @return the identifier.
	 */
	public String asJavaIdentifier()
	{
		StringBuilder id = new StringBuilder();
		// Pair names come root first, each followed by an underscore: pairs "form" and "city" with
		// a type whose simple name is TextField give "form_city_TextField".
		fParent.asJavaIdentifier(id);
		if (getFullType() != null)
		{
			id.append(getFullType().getSimpleName());
		}
		return id.toString();
	}

	/** Full type, like java.lang.String, ch.veltavan.ivy.gui.html.util.ScrollPane, */
	public void setFullType(Class<?> fullType)
	{
		this.fFullType = fullType;
		setChanged();
		// Only this setter passes an argument, which a pair forwards as "fDataWidget.fFullType".
		// The other setters pass null, which arrives as "fDataWidget.null".
		notifyObservers("fFullType");
	}

	/**
	 * Fully qualified class name for the icon source, like
	 * ch.veltavan.ivy.gui.html.Button, ch.veltavan.ivy.gui.html.NativeCell or a
	 * fully qualified image name, like intern/mypackage/angryGirl.gif
	 */
	public String getIcon()
	{
		return fIcon;
	}

	/**
	 * Fully qualified class name for the icon source, like
	 * ch.veltavan.ivy.gui.html.Button, ch.veltavan.ivy.gui.html.NativeCell or a
	 * fully qualified image name, like intern/mypackage/angryGirl.gif
	 */
	public void setIcon(String icon)
	{
		this.fIcon = icon;
		setChanged();
		notifyObservers();
	}

	/**
	 * style name of the widget
	 */
	public String getStyle()
	{
		return fStyle;
	}

	/**
	 * style name of the widget
	 */
	public void setStyle(String style)
	{
		this.fStyle = style;
		setChanged();
		notifyObservers();
	}

	/**
	 * The text displayed in the Widget
	 */
	public String getText()
	{
		return fText;
	}

	/**
	 * The text displayed in the Widget
	 */
	public void setText(String text)
	{
		this.fText = text;
		setChanged();
		notifyObservers();
	}

	/**
	 * Tooltip for the Widget
	 */
	public String getToolTip()
	{
		return fToolTip;
	}

	/**
	 * Tooltip for the Widget
	 */
	public void setToolTip(String toolTip)
	{
		this.fToolTip = toolTip;
		setChanged();
		notifyObservers();
	}

	/** Returns the validator to be used on this type of widget. */
	public String getValidator()
	{
		return fValidator;
	}

	/** Sets the validator to validate data input in the text widget. */
	public void setValidator(String validator)
	{
		fValidator = validator;
		setChanged();
		notifyObservers();
	}

	/** Name of the data class field this widget is bound to */
	public String getDataBindingFieldName()
	{
		return fDataBindingFieldName;
	}

	/** Name of the data class field this widget is bound to */
	public void setDataBindingFieldName(String dataBindingFieldName)
	{
		this.fDataBindingFieldName = dataBindingFieldName;
		setChanged();
		notifyObservers();
	}

	/** Returns true if Widget must be filled. */
	public boolean isMandatory()
	{
    return fMandatory;
  }

	/** Sets Widget filling mandatory. */
	public void setMandatory(boolean mandatory)
	{
    // No notification is sent, so observers of the pair never see this change.
    this.fMandatory = mandatory;
  }
}
