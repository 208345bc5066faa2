package ch.veltavan.ivy.rule.engine.internal.pmv;

/**
 * Interface to listen for activation or deactivation of a Process Model Version.
 */
public interface IPmvActivationListener
{

  /**
   * Is called on deactivation of the pmv.
   *
   * @param pmvKey
   *          key of the deactivated Process Model Version
   */
  void onPmvDeactivated(ProcessModelVersionKey pmvKey);

  /**
   * Is called on activation of the pmv.
   *
   * @param pvmKey
   *          key of the activated Process Model Version
   */
  void onPmvActivated(ProcessModelVersionKey pvmKey);
}
