/*
 * Holds a single process-wide static flag; the private constructor prevents instances.
 */
package com.velsalix.caregiver_app_flutter;

/**
 * Whether the plugins have been registered with the engine in this process.
 */
public final class RegistrationState {
  public static boolean done;

  private RegistrationState() {}
}
