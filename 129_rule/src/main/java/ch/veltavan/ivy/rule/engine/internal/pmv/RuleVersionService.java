package ch.veltavan.ivy.rule.engine.internal.pmv;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.enginemanagerbase.AbstractProcessModelVersionService;
import ch.veltavan.ivy.rule.engine.internal.util.ReferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


/**
 * Notifies registered listeners about activation and deactivation of a process model version.
 */
class RuleVersionService extends AbstractProcessModelVersionService implements IRuleVersionService
{

  /** Unique id of the service. */
  private String fId;

  /** Unique key which identifies the Process Model Version */
  private ProcessModelVersionKey fPmvKey;

  /** List with observers for activation and deactivations events. */
  private List<WeakReference<IPmvActivationListener>> fListenerRefs;

  /**
   * Creates a new Rule Version Service for the given process model version.
   *
   * @param pmv
   *          process model version to which the service should be created
   */
  RuleVersionService(IProcessModelVersion pmv)
  {
    super(pmv);
    // Listeners are held only weakly, so a caller must keep its own reference. Otherwise the
    // listener can be collected and silently stop receiving events.
    fListenerRefs = new ArrayList<>();
    fPmvKey = ProcessModelVersionKey.fromPmv(pmv);
    // The id embeds the key, so each pmv's service has its own id, e.g. "RuleVersionService
    // Sales/2".
    fId = "RuleVersionService " + fPmvKey;
  }

  @Override
  public void doStart() throws Exception
  {
    // Cleared references are pruned before notifying, so only listeners still reachable are
    // called.
    ReferenceUtil.removeGarbageCollectedRefs(fListenerRefs);
    for (WeakReference<IPmvActivationListener> ruleBaseRef : fListenerRefs)
    {
      IPmvActivationListener ruleBase = ruleBaseRef.get();
      if (ruleBase != null)
      {
        ruleBase.onPmvActivated(fPmvKey);
      }
    }
  }

  @Override
  public void doStop() throws Exception
  {
    ReferenceUtil.removeGarbageCollectedRefs(fListenerRefs);
    for (WeakReference<IPmvActivationListener> ruleBaseRef : fListenerRefs)
    {
      IPmvActivationListener ruleBase = ruleBaseRef.get();
      if (ruleBase != null)
      {
        ruleBase.onPmvDeactivated(fPmvKey);
      }
    }
  }

  @Override
  public String getDescription()
  {
    return "Rule Version Service";
  }

  @Override
  public String getId()
  {
    return fId;
  }

  @Override
  public void registerPmvListener(IPmvActivationListener listener)
  {
    Objects.requireNonNull(listener, "The parameter listener must not be null.");
    //check for duplicates
    for (WeakReference<IPmvActivationListener> weakRef : fListenerRefs)
    {
      // Duplicates are detected by identity, not equals, so registering the same object twice has
      // no effect.
      if (weakRef.get() == listener)
      {
        return;
      }
    }
    // Cleared references stay in the list until the next start or stop prunes them.
    fListenerRefs.add(new WeakReference<>(listener));
  }
}
