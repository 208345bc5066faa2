package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;

import com.solvozo.base.application.util.Dimension;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Configuration how to start RichDialog.
 * This object is read-only, create a new {@link Builder} using {@link #create()}. 
 */
@PublicAPI
public class RichDialogStartConfiguration
{
  /**
   * Every getter reads from this private builder copy. Setter calls on the caller's builder after
   * toConfiguration do not change the scalar fields seen here.
   */
  private final Builder builder;

  /**
   * This is the only way to obtain a Builder, because its constructor is private.
   */
  @PublicAPI
  public static Builder create()
  {
    return new Builder();
  }
  
  /**
   * Only toConfiguration calls this, and it always passes a freshly filled Builder, never the
   * caller's own instance.
   */
  private RichDialogStartConfiguration(Builder builder)
  {
    this.builder = builder;
  }
  
  public String getRichDialogId()
  {
    return builder.richDialogId;
  }

  public MethodSignature getStartMethodSignature()
  {
    return builder.startMethodSignature;
  }

  /**
   * This is null unless setParameter was called. At most one of the named and indexed parameters
   * is non-null, because the builder enforces that they exclude each other.
   */
  public Map<String, Object> getNamedStartParameter()
  {
    return builder.namedStartParameter;
  }

  /**
   * This is null unless addParameter was called. Elements are in the order of the addParameter
   * calls.
   */
  public Object[] getIndexedStartParameter()
  {
    return builder.indexedStartParameter;
  }

  /**
   * The default is NEW. loadInExistingWindow sets EXISTING, and loadInExistingDisplay sets THIS
   * only while the kind is still NEW.
   */
  public TargetWindow.WindowKind getWindowKind()
  {
    return builder.windowKind;
  }

  public String getExistingWindowId()
  {
    return builder.existingWindowId;
  }
  
  public TargetDisplay getTargetDisplay()
  {
    return builder.targetDisplay;
  }

  public String getDisplayName()
  {
    return builder.displayName;
  }

  public String getDisplayIcon()
  {
    return builder.displayIcon;
  }

  public Map<String, String> getCustomDisplayParameters()
  {
    return builder.customDisplayParameters;
  }

  /**
   * A new WindowConfiguration is built on every call. The size is null unless setWindowSize was
   * called, centered and resizable default to true, and maximized defaults to false.
   */
  public WindowConfiguration getWindowConfiguration()
  {
    return new WindowConfiguration(builder.windowTitle,
            null,
            builder.windowSize,
            builder.windowCentered,
            builder.windowResizable,
            builder.windowMaximized,
            true);
  }
  

  @PublicAPI
  public static class Builder
  {
    private String richDialogId;
    /**
     * This start method is used when useStartMethod is never called.
     */
    private MethodSignature startMethodSignature = RichDialogConstants.RD_DEFAULT_START;
    private Map<String, Object> namedStartParameter;
    private Object[] indexedStartParameter;
    private TargetWindow.WindowKind windowKind = TargetWindow.WindowKind.NEW;
    private String existingWindowId;
    /**
     * Without loadInExistingDisplay the dialog targets the top display.
     */
    private TargetDisplay targetDisplay = TargetDisplay.createForTop();
    private String windowTitle;
    private Dimension windowSize;
    private boolean windowCentered = true;
    private boolean windowResizable = true;
    private boolean windowMaximized;
    private String displayName;
    private String displayIcon;
    private Map<String, String> customDisplayParameters;
    
    /**
     * The constructor is private so that create() is the only entry point.
     */
    private Builder()
    {
      // use create
    }

    /**
     * Set the name and namespace of the rich dialog to be started.
     * Only use names of modules that the current process model depends on. 
     * 
     * @param dialogId canonical name of the dialog
     * @return this builder
     */
    @PublicAPI
    public Builder forRichDialog(String dialogId)
    {
      richDialogId = dialogId;
      return this;
    }

    /**
     * Set an optional start method besides the default start method.
     * Start method parameters are specified in a subsequent call to 
     * {@link #setParameter(String, Object)} or {@link #addParameter(Object)}.
     * 
     * @param methodSignature signature of start method
     * @return this builder
     */
    @PublicAPI
    public Builder useStartMethod(String methodSignature)
    {
      // This replaces the default start method. Parameters set before or after this call are not
      // checked against the new signature here.
      startMethodSignature = MethodSignatureBuilder.parse(methodSignature, true).toMethodSignature();
      return this;
    }
    
    /**
     * Set a named parameter of the currently set start method.
     * If a parameter was already present for the given {@code name},
     * it will be overwritten.
     * <br>
     * <i>PLEASE NOTE</i>: The {@link #addParameter(Object)} method is exclusive to this method!<br>
     * Either use this method or {@link #addParameter(Object)} to specify parameters.
     *  
     * @param name of the parameter to set
     * @param value of the parameter
     * @return this builder
     * @throws IllegalArgumentException if {@link #addParameter(Object)} was already called on the same instance
     */
    @PublicAPI
    public Builder setParameter(String name, Object value)
    {
      // A null map means no named parameter has been set yet. That state is what lets the builder
      // reject mixing named and indexed parameters.
      if (namedStartParameter == null)
      {
        if (indexedStartParameter != null)
        {
          throw new IllegalArgumentException("The builder was already used with indexed based parameter.");
        }
        namedStartParameter = new HashMap<>();
      }
      // A second call with the same name overwrites the earlier value.
      namedStartParameter.put(name, value);
      return this;
    }

    /**
     * Add a positional parameter of the currently set start method.
     * <br>
     * <i>PLEASE NOTE</i>: The {@link #setParameter(String, Object)} method is exclusive to this method!<br>
     * Either use this method or {@link #setParameter(String, Object)} to specify parameters.
     *  
     * @param param the value of the parameter to add
     * @return this builder
     * @throws IllegalArgumentException if {@link #setParameter(String, Object)} was already called on the same instance
     */
    @PublicAPI
    public Builder addParameter(Object param)
    {
      if (indexedStartParameter == null)
      {
        if (namedStartParameter != null)
        {
          throw new IllegalArgumentException("The builder was already used with named based parameter.");
        }
        // Starting from an empty array lets the first call share the same append path as later
        // calls.
        indexedStartParameter = new Object[0];
      }
      // addAll returns a new, longer array on each call. After add(a), add(b), add(c) it holds [a,
      // b, c], and a configuration built after add(a) keeps its one-element array.
      indexedStartParameter = ArrayUtils.addAll(indexedStartParameter, new Object[] {param});    
      return this;
    }
    
    /**
     * Set the already existing window ID to reuse for the current rich dialog session.
     * 
     * @param windowId ID of a window
     * @return this builder
     */
    @PublicAPI
    public Builder loadInExistingWindow(String windowId)
    {
      existingWindowId = windowId;
      // This always wins over a THIS kind set earlier by loadInExistingDisplay.
      windowKind = TargetWindow.WindowKind.EXISTING;
      return this;
    }
    
    /**
     * Set the already existing display ID to reuse for the current rich dialog session.
     * <p>
     * If no existing window has been set, the current window is used.
     * 
     * @param displayId ID of a display of the target window
     * @return this builder
     */
    @PublicAPI
    public Builder loadInExistingDisplay(String displayId)
    {
      targetDisplay = TargetDisplay.createForExisting(displayId);
      // Only NEW is changed to THIS. An EXISTING kind from loadInExistingWindow is kept whichever
      // of the two calls came first.
      if (windowKind == TargetWindow.WindowKind.NEW)
      {
        windowKind = TargetWindow.WindowKind.THIS;
      }
      return this;
    }

    /**
     * Set a name for the new display which will show the dialog.
     * 
     * @param displayName name for the display.
     * @return this builder
     */
    @PublicAPI
    public Builder setDisplayName(String displayName)
    {
      this.displayName = displayName;
      return this;
    }
    
    /**
     * Set a name of an icon for the new display which will show the dialog.
     * 
     * @param displayIcon name of the icon for the display.
     * @return this builder
     */
    @PublicAPI
    public Builder setDisplayIcon(String displayIcon)
    {
      this.displayIcon = displayIcon;
      return this;
    }
    
    /**
     * Set custom display parameters for the new display which will show the dialog.
     * 
     * @param customDisplayParameters the custom display parameters.
     * @return this builder
     */
    @PublicAPI
    public Builder setCustomDisplayParameters(Map<String, String> customDisplayParameters)
    {
      this.customDisplayParameters = customDisplayParameters;
      return this;
    }
    
    /**
     * Set title or {@code null} for none.
     * 
     * @param title title of the window, if opened
     * @return this builder
     */
    @PublicAPI
    public Builder setWindowTitle(String title)
    {
      windowTitle = title;
      return this;
    }
    
    /**
     * Define size of the new window, if opened.
     * 
     * @param size of the new window, if opened
     * @return this builder
     */
    @PublicAPI
    public Builder setWindowSize(Dimension size)
    {
      windowSize = size;
      return this;
    }
    
    /**
     * Define if the window, if opened, should be centered.
     * 
     * @param centered if the window, if opened, should be centered
     * @return this builder
     */
    @PublicAPI
    public Builder setWindowCentered(boolean centered)
    {
      windowCentered = centered;
      return this;
    }
    
    /**
     * Define whether the window, if opened, should be resizable.
     * 
     * @param resizable if the window, if opened, should be resizable
     * @return this builder
     */
    @PublicAPI
    public Builder setWindowResizable(boolean resizable)
    {
      windowResizable = resizable;
      return this;
    }
    
    /**
     * Define if the window, if opened, should be maximized.
     * 
     * @param maximized if the window, if opened, should be maximized
     * @return this builder
     */
    @PublicAPI
    public Builder setWindowMaximized(boolean maximized)
    {
      windowMaximized = maximized;
      return this;
    }
    
    /**
     * Create a frozen copy of this builder.
     * 
     * @return the configuration ready to be started
     */
    @PublicAPI
    public RichDialogStartConfiguration toConfiguration()
    {
      // Fields are copied one by one. A field added to Builder must also be copied here, or the
      // configuration silently keeps the constructor default.
      Builder finalBuilder = new Builder();
      finalBuilder.richDialogId = richDialogId;
      finalBuilder.startMethodSignature = startMethodSignature;
      finalBuilder.namedStartParameter = namedStartParameter == null ? null : new HashMap<>(namedStartParameter);
      finalBuilder.indexedStartParameter = indexedStartParameter;
      finalBuilder.windowKind = windowKind;
      finalBuilder.existingWindowId = existingWindowId;
      finalBuilder.targetDisplay = targetDisplay;
      finalBuilder.windowTitle = windowTitle;
      finalBuilder.windowSize = windowSize;
      finalBuilder.windowCentered = windowCentered;
      finalBuilder.windowResizable = windowResizable;
      finalBuilder.windowMaximized = windowMaximized;
      finalBuilder.displayName = displayName;
      finalBuilder.displayIcon = displayIcon;
      finalBuilder.customDisplayParameters = customDisplayParameters;
      return new RichDialogStartConfiguration(finalBuilder);
    }
  }
}
