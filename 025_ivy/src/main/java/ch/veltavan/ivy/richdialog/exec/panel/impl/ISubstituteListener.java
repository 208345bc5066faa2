package ch.veltavan.ivy.richdialog.exec.panel.impl;

/**
 * Defines interface to classes that need gui specific actions during substitute listener building
 * 
 */
public interface ISubstituteListener
{
}
