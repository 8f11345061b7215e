package factory;

import provider.InstanceProvider;

/** A provider that makes the instance it provides. */
public interface InstanceFactory extends InstanceProvider {}
