/*
 * Keeps one shared set of settings for the visual editor and the simulator: content and formatting
 * locales, look and feel, a visual debug flag, an event dispatch action factory and one cached
 * session per project. getInstance creates the singleton lazily under the class lock, but the
 * instance methods do no locking of their own. setupSession reuses or creates the session for a
 * project and pushes the editor locales into it. setupSessionLocaleInfo applies the client OS
 * locale and, when the flag is set, the editor locales to the current session's locale infos.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchAction;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchActionFactory;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.DummyEventDispatchAction;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.ULCComponent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class RichDialogExecEnvironment
{
  /**
   * Entries are added but never removed, so each project's session lives as long as the singleton.
   */
  private Map<IIvyProject, ISession> sessions = new HashMap<IIvyProject, ISession>();
  private Locale contentLocale;
  private Locale formatingLocale;
  /**
   * A Boolean, so that "never set" (null) can be told apart from false;
   * doUseVisualEditorContentLanguageForSimulation treats null as false.
   */
  private Boolean useLanguageForSimulationFlag;
  private String lookAndFeelForSimulation;
  private IEventDispatchActionFactory eventDispatchActionFactory = null;
  private boolean visualDebug = false;

  private static RichDialogExecEnvironment singleton;

  private RichDialogExecEnvironment()
  {
    super();
  }

  /**
   * synchronized, so two threads calling this at the same time cannot create two instances.
   */
  public static synchronized RichDialogExecEnvironment getInstance()
  {
    if (singleton == null)
    {
      singleton = new RichDialogExecEnvironment();
    }
    return singleton;
  }

  /**
   * set the factory once
   * 
   * @param _eventDispatchActionFactory the factory, or {@code null} to reset it
   */
  public void setEventDispatchActionFactory(IEventDispatchActionFactory _eventDispatchActionFactory)
  {
    // A non-null factory may be set only once, and only when assertions are enabled. With
    // assertions off, a second call replaces the first. Passing null always clears the factory,
    // which allows a fresh set afterwards.
    if (_eventDispatchActionFactory != null)
    {
      assert eventDispatchActionFactory == null : "Can only be set once";
      eventDispatchActionFactory = _eventDispatchActionFactory;
    }
    else
    {
      eventDispatchActionFactory = null;
    }
  }

  public boolean isEventDispatchActionFactorySet()
  {
    if (eventDispatchActionFactory != null)
    {
      return true;
    }
    return false;
  }

  /**
   * use the installed factory to create an event dispatch action for given component,
   * or a dummy action if no factory is installed
   * 
   * @param component the component
   * @return the event dispatch action
   */
  public IEventDispatchAction createEventDispatchAction(ULCComponent component)
  {
    if (eventDispatchActionFactory != null)
    {
      assert eventDispatchActionFactory != null : "There must be an event dispatch action factory installed";
      return eventDispatchActionFactory.createEventDispatchAction(component);
    }
    else
    {
      // Without a factory, callers still get a non-null action, so they need no null check.
      return new DummyEventDispatchAction();
    }
  }

  public ISession setupSession(IIvyProject project) throws PersistencyException
  {
    ISession session = sessions.get(project);
    if (session == null)
    {
      // A session is created only on the first call for a project; later calls return the cached
      // one.
      session = project.getProcessModelVersion().getApplication().getSecurityContext().createSession();
      sessions.put(project, session);
    }
    try
    {
      // The locales are applied on every call, including to a cached session, so later editor
      // locale changes reach it. Unset locales are passed on as null.
      session.setContentLocale(getVisualEditorContentLocale());
      session.setFormattingLocale(getVisualEditorFormattingLocale());
      return session;
    }
    catch (UnsupportedLanguageException ex)
    {
      // Wrapped, so callers handle a single checked exception type.
      throw new PersistencyException(ex);
    }

  }

  /**
   * Gets debug visualization state.
   * 
   * @return true if visualization is in debug mode, false otherwise.
   */
  public boolean isVisualDebug()
  {
    return visualDebug;
  }

  /**
   * Sets debug visualization state.
   * 
   * @param isVisualDebugModeActive if true, enables debug visualization, otherwise disables it.
   */
  public void setVisualDebug(boolean isVisualDebugModeActive)
  {
    this.visualDebug = isVisualDebugModeActive;
  }

  public Locale getVisualEditorContentLocale()
  {
    return contentLocale;
  }

  public void setVisualEditorContentLocale(Locale language)
  {
    contentLocale = language;
  }

  public Locale getVisualEditorFormattingLocale()
  {
    return formatingLocale;
  }

  public void setVisualEditorFormattingLocale(Locale language)
  {
    formatingLocale = language;
  }

  public boolean doUseVisualEditorContentLanguageForSimulation()
  {
    boolean result;
    Boolean useLanguageForSimulation = this.useLanguageForSimulationFlag;
    if (useLanguageForSimulation == null)
    {
      result = false;
    }
    else
    {
      result = useLanguageForSimulation;
    }
    return result;
  }

  /**
   * look and feel to use within the simulator
   * 
   * @param lookAndFeel class name of the look and feel
   */
  public void setLookAndFeelForSimulation(String lookAndFeel)
  {
    lookAndFeelForSimulation = lookAndFeel;
  }

  public String getLookAndFeelForSimulation()
  {
    // When no look and feel is set, or it was set to null, a fixed default class name is returned.
    return lookAndFeelForSimulation == null ? "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel" : lookAndFeelForSimulation;
  }

  public void setUseVisualEditorContentLanguageForSimulation(boolean useLanguageForSimulation)
  {
    this.useLanguageForSimulationFlag = useLanguageForSimulation;
  }

  public void setupSessionLocaleInfo() {
    ISession session = RichDialogMetaData.getSession();
    // The cast requires the current session to implement ISessionInternal; otherwise it throws
    // ClassCastException.
    ISessionInternal internalSession = (ISessionInternal)session;
    ILocaleInfo contentLocaleInfo = internalSession.getContentLocaleInfo();
    ILocaleInfo formattingLocaleInfo = internalSession.getFormattingLocaleInfo();

    // The client OS locale is read only inside a ULC request.
    if (RichDialogMetaData.isRunningInUlcRequest())
    {
      Locale clientOsLocale = ClientContext.getLocale();

      contentLocaleInfo.client(clientOsLocale);
      formattingLocaleInfo.client(clientOsLocale);
    }
    
    // Runs after the client step, so when the flag is on, the editor locales are also set at
    // session level.
    if (RichDialogExecEnvironment.getInstance().doUseVisualEditorContentLanguageForSimulation())
    {
      contentLocaleInfo.session(getVisualEditorContentLocale());
      formattingLocaleInfo.session(getVisualEditorFormattingLocale());
    }
  }
  
  public static final String APPLICATION_PROPERTY_LF = "ria.lookandfeel";
}
