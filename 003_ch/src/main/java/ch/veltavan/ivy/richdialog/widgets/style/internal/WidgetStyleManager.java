/*
 * Keeps a registry that maps stylable widget classes to style factories and uses it both to edit
 * styles at design time and to create style adapters at runtime. The constructor fills the
 * registry, and every factory shares one property provider that is created on first use, either
 * remote or local. Every lookup first resolves a widget class to its nearest registered ancestor,
 * so subclasses reuse their ancestor's factory. Starting the manager publishes one configuration
 * meta information entry per registered class, and stopping removes them again. The design-time
 * queries read a project's configurations to list style names and to merge style properties in
 * layers.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.richdialog.widgets.components.RBrowser;
import ch.veltavan.ivy.richdialog.widgets.components.RButton;
import ch.veltavan.ivy.richdialog.widgets.components.RCheckBox;
import ch.veltavan.ivy.richdialog.widgets.components.RComboBox;
import ch.veltavan.ivy.richdialog.widgets.components.RDatePicker;
import ch.veltavan.ivy.richdialog.widgets.components.RErrorHeader;
import ch.veltavan.ivy.richdialog.widgets.components.RFiller;
import ch.veltavan.ivy.richdialog.widgets.components.RHtmlPane;
import ch.veltavan.ivy.richdialog.widgets.components.RHyperlink;
import ch.veltavan.ivy.richdialog.widgets.components.RLabel;
import ch.veltavan.ivy.richdialog.widgets.components.RList;
import ch.veltavan.ivy.richdialog.widgets.components.RLookupTextField;
import ch.veltavan.ivy.richdialog.widgets.components.RMonthView;
import ch.veltavan.ivy.richdialog.widgets.components.RPasswordField;
import ch.veltavan.ivy.richdialog.widgets.components.RProgressBar;
import ch.veltavan.ivy.richdialog.widgets.components.RRadioButton;
import ch.veltavan.ivy.richdialog.widgets.components.RScrollBar;
import ch.veltavan.ivy.richdialog.widgets.components.RSlider;
import ch.veltavan.ivy.richdialog.widgets.components.RTable;
import ch.veltavan.ivy.richdialog.widgets.components.RTableCell;
import ch.veltavan.ivy.richdialog.widgets.components.RTableTree;
import ch.veltavan.ivy.richdialog.widgets.components.RTextArea;
import ch.veltavan.ivy.richdialog.widgets.components.RTextField;
import ch.veltavan.ivy.richdialog.widgets.components.RToggleButton;
import ch.veltavan.ivy.richdialog.widgets.components.RTree;
import ch.veltavan.ivy.richdialog.widgets.components.RWidget;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RComboBoxCellWidget;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RTextFieldCellWidget;
import ch.veltavan.ivy.richdialog.widgets.containers.RBorderLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RBoxLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RBoxPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RCardPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RCloseableTabbedPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RCollapsiblePane;
import ch.veltavan.ivy.richdialog.widgets.containers.RContainer;
import ch.veltavan.ivy.richdialog.widgets.containers.RFlowLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RGridBagLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RGridLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RScrollPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RSplitPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RTabbedPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RTaskPane;
import ch.veltavan.ivy.richdialog.widgets.containers.RTaskPaneContainer;
import ch.veltavan.ivy.richdialog.widgets.containers.RToolBar;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RBorderLayoutPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RCardPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RCloseableTabbedPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RFlowLayoutPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RGridLayoutPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RScrollPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RSplitPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RTabbedPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.displays.RCardDisplay;
import ch.veltavan.ivy.richdialog.widgets.displays.RCloseableTabbedDisplay;
import ch.veltavan.ivy.richdialog.widgets.displays.RListDisplay;
import ch.veltavan.ivy.richdialog.widgets.displays.RTabbedDisplay;
import ch.veltavan.ivy.richdialog.widgets.displays.RTaskPaneDisplay;
import ch.veltavan.ivy.richdialog.widgets.menus.RCheckBoxMenuItem;
import ch.veltavan.ivy.richdialog.widgets.menus.RMenuItem;
import ch.veltavan.ivy.richdialog.widgets.menus.RRadioButtonMenuItem;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableClass;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IWidgetStyleManager;
import ch.veltavan.ivy.richdialog.widgets.style.StyleAdapterFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RAbstractButtonStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RButtonStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RComboBoxCellWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RComboBoxStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RFillerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RLabelStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RListStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RMenuItemStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTableCellStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTableStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTableTreeStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTextComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTextFieldCellWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTextFieldStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTreeStyleFactory;
import ch.veltavan.ivy.rmiinterface.RmiInterfaceFactory;
import ch.veltavan.log.Logger;
import ch.veltavan.util.NestedProperties;
import ch.albevan.ivy.richdialog.widgets.components.ROutlookButton;
import ch.albevan.ivy.richdialog.widgets.components.ROutlookLabel;
import ch.albevan.ivy.richdialog.widgets.components.ROutlookSeparator;
import ch.albevan.ivy.richdialog.widgets.components.RProcessStep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Manager used to manage and modify styles of widgets at design time as well as to create style adapters at runtime.
 *
 */
@Singleton
public class WidgetStyleManager extends AbstractManager implements IWidgetStyleManager
{
  /**
   * Registry keyed by the exact registered class; lookups first go through getStylableClass, so
   * unregistered subclasses find their nearest registered ancestor. It is filled only in the
   * constructor, and its key set drives the meta information added in doStart and removed in
   * doStop.
   */
  private final Map<Class<? extends IStylableClass>, IStyleFactory<? extends IStyleConfiguration>> factories = new HashMap<Class<? extends IStylableClass>, IStyleFactory<? extends IStyleConfiguration>>();
  /**
   * The logger is taken from the package of StyleAdapterFactory, so warnings from this class are
   * logged under that package.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(StyleAdapterFactory.class);
  /**
   * Created lazily by getStylePropertyProvider on the first registration and then handed to every
   * factory, so all factories share this single instance.
   */
  private IStylePropertyProvider propertyProvider;
  /**
   * Injected dependency; the start and stop hooks skip their work when it is null.
   */
  private IConfigurationManager configurationManager;
  
  /**
   * The configuration manager is stored before any factory is registered, and the first
   * registerFactory call creates the shared property provider. If the remote connection fails at
   * that point, construction ends with an IllegalStateException. A widget type is only stylable
   * through this manager if it, or one of its superclasses, is registered here.
   */
  @Inject
  public WidgetStyleManager(IConfigurationManager argConfigurationManager)
  {
    this.configurationManager = argConfigurationManager;
    
    // RWidget is registered first and acts as the fallback entry: any subclass of it that has no
    // entry of its own resolves to this component factory.
    registerFactory(RWidget.class, new RComponentStyleFactory<RWidget>(getStylePropertyProvider()));
    registerFactory(RLabel.class, new RLabelStyleFactory(getStylePropertyProvider()));
    registerFactory(RTextField.class, new RTextFieldStyleFactory<RTextField>(getStylePropertyProvider())); 
    registerFactory(RTextFieldCellWidget.class, new RTextFieldCellWidgetStyleFactory(getStylePropertyProvider()));
    registerFactory(RLookupTextField.class, new RTextFieldStyleFactory<RLookupTextField>(getStylePropertyProvider()));
    registerFactory(RPasswordField.class, new RTextFieldStyleFactory<RPasswordField>(getStylePropertyProvider()));
    registerFactory(RTextArea.class, new RTextComponentStyleFactory<RTextArea>(getStylePropertyProvider()));
    registerFactory(RButton.class, new RButtonStyleFactory(getStylePropertyProvider()));
    registerFactory(RToggleButton.class, new RAbstractButtonStyleFactory<RToggleButton>(getStylePropertyProvider()));
    registerFactory(RRadioButton.class, new RAbstractButtonStyleFactory<RRadioButton>(getStylePropertyProvider()));
    registerFactory(RCheckBox.class, new RAbstractButtonStyleFactory<RCheckBox>(getStylePropertyProvider()));
    registerFactory(RComboBox.class, new RComboBoxStyleFactory(getStylePropertyProvider()));
    registerFactory(RComboBoxCellWidget.class, new RComboBoxCellWidgetStyleFactory(getStylePropertyProvider()));
    registerFactory(RList.class, new RListStyleFactory(getStylePropertyProvider()));
    registerFactory(RProgressBar.class, new RComponentStyleFactory<RProgressBar>(getStylePropertyProvider())); 
    registerFactory(RScrollBar.class, new RComponentStyleFactory<RScrollBar>(getStylePropertyProvider()));
    registerFactory(RHtmlPane.class, new RComponentStyleFactory<RHtmlPane>(getStylePropertyProvider()));
    registerFactory(RSlider.class, new RComponentStyleFactory<RSlider>(getStylePropertyProvider()));
    registerFactory(RTable.class, new RTableStyleFactory(getStylePropertyProvider()));
    registerFactory(RTableTree.class, new RTableTreeStyleFactory(getStylePropertyProvider()));
    registerFactory(RTree.class, new RTreeStyleFactory(getStylePropertyProvider()));
    registerFactory(RBrowser.class, new RComponentStyleFactory<RBrowser>(getStylePropertyProvider()));
    registerFactory(RFiller.class, new RFillerStyleFactory(getStylePropertyProvider()));
    registerFactory(RHyperlink.class, new RAbstractButtonStyleFactory<RHyperlink>(getStylePropertyProvider()));
    registerFactory(RDatePicker.class, new RComponentStyleFactory<RDatePicker>(getStylePropertyProvider()));
    registerFactory(RTableCell.class, new RTableCellStyleFactory(getStylePropertyProvider()));
    
    registerFactory(RMenuItem.class, new RMenuItemStyleFactory<RMenuItem>(getStylePropertyProvider())); 
    registerFactory(RRadioButtonMenuItem.class, new RMenuItemStyleFactory<RRadioButtonMenuItem>(getStylePropertyProvider())); 
    registerFactory(RCheckBoxMenuItem.class, new RMenuItemStyleFactory<RCheckBoxMenuItem>(getStylePropertyProvider())); 
    
    // RContainer gets the generic container factory, so container subclasses not listed below
    // inherit container styling rather than plain component styling.
    registerFactory(RContainer.class, new RContainerStyleFactory<RContainer>(getStylePropertyProvider()));
    registerFactory(RBorderLayoutPane.class, new RBorderLayoutPaneStyleFactory(getStylePropertyProvider()));
    registerFactory(RBoxLayoutPane.class, new RContainerStyleFactory<RBoxLayoutPane>(getStylePropertyProvider()));
    registerFactory(RBoxPane.class, new RContainerStyleFactory<RBoxPane>(getStylePropertyProvider()));
    registerFactory(RCardPane.class, new RCardPaneStyleFactory(getStylePropertyProvider()));
    registerFactory(RCollapsiblePane.class, new RContainerStyleFactory<RCollapsiblePane>(getStylePropertyProvider()));
    registerFactory(RErrorHeader.class, new RContainerStyleFactory<RErrorHeader>(getStylePropertyProvider()));
    registerFactory(RFlowLayoutPane.class, new RFlowLayoutPaneStyleFactory(getStylePropertyProvider()));
    registerFactory(RGridBagLayoutPane.class, new RContainerStyleFactory<RGridBagLayoutPane>(getStylePropertyProvider()));
    registerFactory(RGridLayoutPane.class, new RGridLayoutPaneStyleFactory(getStylePropertyProvider()));
    registerFactory(RScrollPane.class, new RScrollPaneStyleFactory(getStylePropertyProvider()));
    registerFactory(RSplitPane.class, new RSplitPaneStyleFactory(getStylePropertyProvider()));    
    registerFactory(RTabbedPane.class, new RTabbedPaneStyleFactory(getStylePropertyProvider()));
    registerFactory(RCloseableTabbedPane.class, new RCloseableTabbedPaneStyleFactory(getStylePropertyProvider()));
    
    registerFactory(RTaskPaneContainer.class, new RContainerStyleFactory<RTaskPaneContainer>(getStylePropertyProvider()));
    registerFactory(RTaskPane.class, new RContainerStyleFactory<RTaskPane>(getStylePropertyProvider()));
    
    registerFactory(RToolBar.class, new RContainerStyleFactory<RToolBar>(getStylePropertyProvider()));   
    registerFactory(RCardDisplay.class, new RContainerStyleFactory<RCardDisplay>(getStylePropertyProvider()));
    registerFactory(RTaskPaneDisplay.class, new RContainerStyleFactory<RTaskPaneDisplay>(getStylePropertyProvider()));
    registerFactory(RListDisplay.class, new RContainerStyleFactory<RListDisplay>(getStylePropertyProvider()));
    registerFactory(RTabbedDisplay.class, new RContainerStyleFactory<RTabbedDisplay>(getStylePropertyProvider()));
    registerFactory(RCloseableTabbedDisplay.class, new RContainerStyleFactory<RCloseableTabbedDisplay>(getStylePropertyProvider()));

    registerFactory(ROutlookSeparator.class, new RComponentStyleFactory<ROutlookSeparator>(getStylePropertyProvider()));
    registerFactory(ROutlookButton.class, new RComponentStyleFactory<ROutlookButton>(getStylePropertyProvider()));
    registerFactory(ROutlookLabel.class, new RComponentStyleFactory<ROutlookLabel>(getStylePropertyProvider()));
    registerFactory(RProcessStep.class, new RComponentStyleFactory<RProcessStep>(getStylePropertyProvider()));
    registerFactory(RMonthView.class, new RComponentStyleFactory<RMonthView>(getStylePropertyProvider()));
  }

  @Override
  public IStyleAdapter createStyleAdapter(IStylableWidget widget)
  {
    // The runtime class is resolved to its nearest registered ancestor. For example, a class
    // extending RTextField with no entry of its own resolves to RTextField and uses that factory.
    Class<?> widgetClass = getStylableClass(widget.getClass());
    IStyleFactory<? extends IStyleConfiguration> factory = factories.get(widgetClass);
    // The assertion only runs when assertions are enabled. Without them, a missing factory fails
    // the instanceof test below, and null is returned.
    assert factory != null : "Style factory for type <"+widgetClass+"> must not be null";
    // Only factories that also implement IWidgetStyleFactory can build adapters; the cast to an
    // IStylableWidget parameter lets the widget be passed without knowing its exact type.
    if (factory instanceof IWidgetStyleFactory<?, ?>)
    {
      IWidgetStyleFactory<IStylableWidget, ?> widgetFactory = (IWidgetStyleFactory<IStylableWidget, ?>) factory;
      return widgetFactory.createStyleAdapter(widget);
    }
    else
    {
      // A registered factory that cannot create adapters yields null, so callers must handle a
      // widget that has no adapter.
      return null;
    }
  }

  @Override
  public String getName()
  {
    return "Widget Style Manager";
  }

  @Override
  protected void doStart(SubMonitor progress)
  {
    // Meta information is published on start rather than in the constructor, so the style
    // configurations become editable only while the manager is running.
    addStyleMetaInformation();
  }

  @Override
  protected void doStop(SubMonitor progress)
  {
    // Mirrors doStart and removes the same class names again.
    removeStyleMetaInformation();
  }
  
  /**
   * Add the meta information objects for configuring the styles
   */
  private void addStyleMetaInformation()
  {
    if (configurationManager != null)
    {
      for (Class<?> widgetClass : factories.keySet())
      {
        // The key is the fully qualified class name, the same name that getConfigurationClass
        // later uses to look up a project's style configurations.
        configurationManager.addMetaInformation(widgetClass.getName(), factories.get(widgetClass).getConfigurationClassMetaInformation());
      }
    }    
  }
  
  /**
   * Remove the meta information objects for configuring the styles
   */
  private void removeStyleMetaInformation()
  {
    if (configurationManager != null)
    {
      for (Class<?> widgetClass : factories.keySet())
      {
        // Removal uses only the class name, matching the key used in addStyleMetaInformation.
        configurationManager.removeMetaInformation(widgetClass.getName());
      }
    }
  }

  /**
   * Get the property provider for getting properties of widgets.
   * @return the property provider
   */
  private IStylePropertyProvider getStylePropertyProvider()
  {
    //To have one provider in both cases: RemoteIvyProject and IvyProject
    if (propertyProvider == null)
    {
      // The remote variant is chosen whenever remote support is reported, and the local one
      // otherwise; once created, the choice is never revisited.
      if (RmiInterfaceFactory.isRemoteSupported())
      {
        try
        {
          // The remote provider is built from a newly created remote project handle; any exception
          // from creating it is handled below.
          propertyProvider = new RemoteStylePropertyProvider(RmiInterfaceFactory.createRemoteIvyProject());
        }
        catch (Exception ex)
        {
          // A failed connection is logged and then thrown, so no factory receives a null provider
          // and the connection is not attempted again for each factory.
          LOGGER.fatal("Can not connect from remote visual editor vm to Axon.ivy Designer", ex);
          throw new IllegalStateException(ex);
        }
      }
      else
      {
        // When remote support is not reported, properties are read locally, and no connection is
        // involved.
        propertyProvider = new LocalStylePropertyProvider();
      }
    }

    // Both branches above either assign the field or throw, so this assertion only documents that
    // invariant.
    assert propertyProvider != null : "There was no property provider set";
    return propertyProvider;
  }
  
  /**
   * Register a style factory.
   * @param <T> the class the configurations are for
   * @param <D> the architecture specific style configuration class 
   * @param widgetClass the class
   * @param factory the factory to create descriptors for a class
   */
  private <T extends IStylableClass, D extends IStyleConfiguration> void registerFactory(Class<T> widgetClass, IStyleFactory<D> factory)
  {
    // A later registration for the same class replaces the earlier one, because the map keeps one
    // factory per class.
    factories.put(widgetClass, factory);
  }

  @Override
  public String[] getStyles(IProject project, Class<? extends IStylableClass> widgetClass)
  {
    // Both sets of styles are looked up under the resolved registered class, not the concrete
    // subclass, so subclasses list their ancestor's styles.
    Class<? extends IStylableClass> widgetStylableClass = getStylableClass(widgetClass);
    Set<String> styles = new HashSet<String>();
    // Null when the project has no configuration manager or no configuration class for this widget
    // class; in that case the loop is skipped.
    IConfigurationClass configClass = getConfigurationClass(project, widgetStylableClass);

    if (configClass != null)
    {
      // Style names from the widget's own configuration class are collected first.
      for (IConfiguration config : configClass.getConfigurations(true))
      {
        styles.add(config.getName());
      }
    }

    // The factory's default style class is a second source of names, so styles defined there are
    // offered for every widget using that factory.
    configClass = getDefaultConfigurationClass(project, widgetStylableClass);

    if (configClass != null)
    {
      for (IConfiguration config : configClass.getConfigurations(true))
      {
        // The set already ignores duplicates, so a style defined in both classes appears only
        // once.
        if (!styles.contains(config.getName()))
        {
          styles.add(config.getName());
        }
      }
    }

    // The names come from a HashSet, so the order of the array is unspecified; an empty array is
    // returned when neither class exists.
    return styles.toArray(new String[styles.size()]);
  }

  /**
   * Get the configuration class for a given widget class
   * @param project the project the styles are for
   * @param widgetClass the widget class the styles are needed for
   * @return the configurations, null if no style file exists
   */
  private IConfigurationClass getConfigurationClass(IProject project, Class<? extends IStylableClass> widgetClass)
  {
    // The class is resolved again here; for a class that is already registered, resolution returns
    // it unchanged.
    Class<? extends IStylableClass> widgetStylableClass = getStylableClass(widgetClass);
    IProjectConfigurationManager configManager = getProjectConfigurationManager(project);

    if (configManager != null)
    {
      // The lookup key is the class name, matching the key under which doStart registered the meta
      // information.
      return configManager.getConfigurationClass(widgetStylableClass.getName());
    }
    else
    {
      return null;
    }
  }

  /**
   * Get the default configuration class for a given widget class
   * @param project the project the styles are for
   * @param widgetClass the widget class the styles are needed for
   * @return the configuration class, null if no style file exists
   */
  private IConfigurationClass getDefaultConfigurationClass(IProject project, Class<? extends IStylableClass> widgetClass)
  {
    Class<? extends IStylableClass> widgetStylableClass = getStylableClass(widgetClass);
    IProjectConfigurationManager configManager = getProjectConfigurationManager(project);

    if (configManager != null)
    {
      // The default style class comes from the registered factory and is null when no factory is
      // found, which ends this lookup with null.
      String defaultStyleClass = getDefaultStyleClass(widgetStylableClass);

      if (defaultStyleClass != null)
      {
        // The factory's default class name is used as the key here instead of the widget's own
        // class name.
        return configManager.getConfigurationClass(defaultStyleClass);
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Get the default style class of the style factory registered
   * for the given class.
   * @param styleClass the stylable class
   * @return the default style class name, null if no factory is registered
   */
  private String getDefaultStyleClass(Class<? extends IStylableClass> styleClass)
  {
    IStyleFactory<?> factory = factories.get(styleClass);

    if (factory != null)
    {
      return factory.getDefaultStyleClass();
    }
    else
    {
      return null;
    }
  }

  /**
   * Return the configuration manager for a project.
   * @param project the project
   * @return the configuration mananger, or null if there is none
   */
  private IProjectConfigurationManager getProjectConfigurationManager(IProject project)
  {
    // Delegates to the injected configuration manager; a null result means the project has no
    // configurations, which callers turn into null or empty answers.
    return configurationManager.getProjectConfigurationManager(project);
  }
  
  @Override
  public NestedProperties getInheritedStyleProperties(IProject project, Class<? extends IStylableClass> widgetClass, String style)
  {
    // Without a project configuration manager there is nothing to merge, so null is returned.
    IProjectConfigurationManager configManager = getProjectConfigurationManager(project);

    if (configManager != null)
    {
      Class<? extends IStylableClass> widgetStylableClass = getStylableClass(widgetClass);
      String styleClass = widgetStylableClass.getName();
      String defaultStyleClass = getDefaultStyleClass(widgetStylableClass);

      // Starts from null, so if none of the looked-up configurations exist the method returns null
      // instead of an empty properties object.
      NestedProperties properties = null;
      // Layers are applied from most general to most specific: first the factory's default class,
      // then the widget class, first for the "default" style and then for the requested style.
      properties = addConfigurationProperties(properties, configManager, defaultStyleClass, "default");
      // The widget class's own default style is layered above the factory default, so
      // class-specific values come later than the shared ones.
      properties = addConfigurationProperties(properties, configManager, styleClass, "default");
      
      // For style "default" only two lookups happen; any other name, for example "bold", adds two
      // more layers on top.
      if (!"default".equals(style))
      {
        // The requested style from the shared default class goes before the same style on the
        // widget class, so the widget class's version is the last layer.
        properties = addConfigurationProperties(properties, configManager, defaultStyleClass, style);
        properties = addConfigurationProperties(properties, configManager, styleClass, style);
      }
      
      return properties;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Adds one layer when the named configuration exists, and otherwise returns the input unchanged,
   * which may be null. Each found configuration produces a new NestedProperties built from the
   * previous result, so every call in getInheritedStyleProperties stacks on the layers before it.
   */
  private NestedProperties addConfigurationProperties(NestedProperties properties, IProjectConfigurationManager configManager, String className, String configurationName)
  {
    // No configuration means no layer. For example, if only the widget class defines "bold", only
    // that layer is added above the default layers.
    IConfiguration config = configManager.findConfiguration(className, configurationName);
    NestedProperties result = properties;
    
    if (config != null)
    {
      // A new object is created from the previous result instead of modifying it, so earlier
      // layers are never changed in place.
      result = new NestedProperties(result);
      // The configuration is turned into text and loaded back, so its values enter the new layer
      // through the text form of NestedProperties.
      result.load(config.getAsNestedProperties(null).toString());
    }
    
    return result;
  }

  /**
   * for a real widget class find the stylable class
   * @param widgetClass the widget class
   * @return the stylable widget class
   */
  @Override
  public Class<? extends IStylableClass> getStylableClass(Class<? extends IStylableClass> widgetClass)
  {
    // The walk starts at the given class itself, so a registered class resolves to itself.
    Class<? extends IStylableClass> stylableClass = widgetClass; 
    
    // Stops at the first class in the superclass chain that has a registered factory; reaching
    // null means no ancestor is registered.
    while (stylableClass != null)
    {
      if (factories.containsKey(stylableClass))
      {
        break;
      }
      else
      {
        // Moves one level up the superclass chain; getSuperclass returns null above Object, which
        // ends the loop.
        stylableClass = (Class<? extends IStylableClass>) stylableClass.getSuperclass();
      }
    }
    
    // With no registered ancestor, the original class is returned, so later factory lookups on it
    // find nothing and return null or log a warning.
    if (stylableClass == null)
    {
      stylableClass = widgetClass;
    }
    
    return stylableClass;
  }

  /**
   * Get the style configuration for a widget class and a given style.
   * @param widgetClass the widget class the config belongs to
   * @param style the style
   * @return the style configuration
   */
  @Override
  public IStyleConfiguration getStyleConfiguration(Class<? extends IStylableClass> widgetClass, String style)
  {
    // Resolution allows a subclass to get a configuration from its ancestor's factory; the
    // configuration is named after the resolved class, not the subclass.
    Class<? extends IStylableClass> widgetStylableClass = getStylableClass(widgetClass);
    IStyleFactory<?> factory = factories.get(widgetStylableClass);
    
    if (factory != null)
    {
      // The factory builds the configuration from the resolved class name and the style name; null
      // is passed as the third argument.
      return factory.createStyleConfiguration(widgetStylableClass.getName(), style, null);
    }
    else
    {
      LOGGER.warn("Style factory cannot be found for " + widgetStylableClass);
      return null;
    }
  }

  /**
   * Get the meta information about style classes to be edited with the style editor.
   * @param widgetClass the widget class the config belongs to
   * @return the class meta information for a style editor
   */
  @Override
  public IConfigurationClassMetaInformation getConfigurationClassMetaInformation(Class<? extends IStylableClass> widgetClass)
  {
    // Same resolution as getStyleConfiguration, so a subclass returns its registered ancestor's
    // meta information.
    Class<? extends IStylableClass> widgetStylableClass = getStylableClass(widgetClass);
    IStyleFactory<?> factory = factories.get(widgetStylableClass);
    
    if (factory != null)
    {
      return factory.getConfigurationClassMetaInformation();
    }
    else
    {
      LOGGER.warn("Style factory cannot be found for " + widgetStylableClass);
      return null;
    }
  }
}
