// Stand-in for Flutter's FlutterCallbackInformation (the engine's record of a registered Dart
// callback), which no registry serves.
package io.flutter.view;

/**
 * Flutter's class also has callbackClassName and a static lookupCallbackInformation(handle); this
 * stub has neither.
 */
public final class FlutterCallbackInformation {
  public final String callbackName;
  public final String callbackLibraryPath;

  public FlutterCallbackInformation(String callbackName, String callbackLibraryPath) {
    this.callbackName = callbackName;
    this.callbackLibraryPath = callbackLibraryPath;
  }
}
