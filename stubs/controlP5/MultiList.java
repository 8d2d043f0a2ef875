// Stand-in for the ControlP5 GUI library: a menu of buttons, each opening its own entries
// to its right while the mouse is over it or over them.
package controlP5;

import java.util.ArrayList;
import java.util.List;
import processing.core.PApplet;

public class MultiList extends Controller {
  List<MultiListButton> buttons = new ArrayList<MultiListButton>();

  public MultiListButton add(String name, float value) {
    return cp5.add(buttons, new MultiListButton(), name, value, x, y + buttons.size() * (height + 1), width, height);
  }

  void track() {
    for (MultiListButton b : buttons) b.track();
  }

  boolean press(int mx, int my) {
    for (MultiListButton b : buttons) {
      if (b.press(mx, my)) return true;
    }
    return false;
  }

  void draw(PApplet p) {
    for (MultiListButton b : buttons) b.draw(p);
  }
}
