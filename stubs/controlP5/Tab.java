// Stand-in for the ControlP5 GUI library: a tab; only the controllers moved to the active
// tab are drawn and take input.
package controlP5;

import processing.core.PApplet;

public class Tab extends Controller {
  boolean activateEvent;

  public void activateEvent(boolean on) {
    activateEvent = on;
  }

  public String name() {
    return name;
  }

  void draw(PApplet p) {
    box(p, cp5.activeTab == this ? colorActive : hover() ? colorForeground : colorBackground, x, y, width, height);
    text(p, colorLabel, label, x + 6, y + height / 2);
  }
}
