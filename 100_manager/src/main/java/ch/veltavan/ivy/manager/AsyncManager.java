package ch.veltavan.ivy.manager;

// marker for async managers; no other manager may declare a start dependency on one
public interface AsyncManager {}
