// Stand-in for the ControlP5 GUI library: one button of a MultiList and its entries.
package controlP5;

import java.util.ArrayList;
import java.util.List;
import processing.core.PApplet;

public class MultiListButton extends Button {
  List<MultiListButton> entries = new ArrayList<MultiListButton>();
  boolean open;

  public MultiListButton add(String name, float value) {
    return cp5.add(entries, new MultiListButton(), name, value, x + width + 1, y + entries.size() * (height + 1), width, height);
  }

  // opens while the mouse is over this button, and stays open while it is over the entries
  void track() {
    boolean overEntry = false;
    for (MultiListButton e : entries) overEntry |= e.hover();
    open = hover() || open && overEntry;
  }

  boolean press(int mx, int my) {
    if (open) {
      for (MultiListButton e : entries) {
        if (e.press(mx, my)) return true;
      }
    }
    return super.press(mx, my);
  }

  void draw(PApplet p) {
    super.draw(p);
    if (open) {
      for (MultiListButton e : entries) e.draw(p);
    }
  }
}
