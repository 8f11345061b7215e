/*
 * Wraps the list of display-feature bounds and compares layouts by it; equals and hashCode both
 * delegate to the list, so they stay consistent.
 */
package layout;

import android.graphics.Rect;
import java.util.List;

/** A window's layout: the bounds of its display features (folds, hinges); equal when they are. */
public final class WindowLayout {
  public final List<Rect> displayFeatures;

  public WindowLayout(List<Rect> displayFeatures) {
    this.displayFeatures = displayFeatures;
  }

  @Override
  public boolean equals(Object o) {
    // A null or non-WindowLayout argument gives false.
    return o instanceof WindowLayout && displayFeatures.equals(((WindowLayout) o).displayFeatures);
  }

  @Override
  public int hashCode() {
    return displayFeatures.hashCode();
  }
}
