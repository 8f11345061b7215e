// Stand-in for Flutter's engine renderer, the object a render surface is attached to; only its
// type is used here.
package io.flutter.embedding.engine.renderer;

public class FlutterRenderer {}
