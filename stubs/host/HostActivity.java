// Stand-in for the Flutter activity: it creates the engine, shows the view over it and lets the
// subclass configure it.
package host;

import android.app.Activity;
import android.os.Bundle;
import embedding.EngineView;
import engine.Engine;

public class HostActivity extends Activity {
  public Engine engine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    engine = new Engine();
    setContentView(new EngineView(this, engine));
    configureFlutterEngine(engine);
  }

  /** Called once the engine exists, so the app can register its channels on it. */
  public void configureFlutterEngine(Engine engine) {}
}
