// Stand-in for the ControlP5 GUI library: a control's common state, and the plain controls
// the sketch makes by name only (slider, toggle, button).
package controlP5;

import processing.core.PApplet;

public class Controller {
  ControlP5 cp5;
  Tab tab;
  public String name, label;
  public int x, y, width, height;
  float value;
  boolean hidden;
  int colorForeground, colorBackground, colorActive, colorLabel = 0xffffffff;

  void init(ControlP5 cp5, String name, float value, int x, int y, int w, int h) {
    this.cp5 = cp5;
    this.tab = cp5.activeTab;
    this.name = this.label = name;
    this.value = value;
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
    colorForeground = cp5.colorForeground;
    colorBackground = cp5.colorBackground;
    colorActive = cp5.colorActive;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Stores the value exactly as given: a slider set here is not clamped to its min and max, unlike
   * the real library's slider.
   */
  public void setValue(float value) {
    this.value = value;
    cp5.call(name, this);
  }

  public float value() {
    return value;
  }

  String stringValue() {
    return String.valueOf(value);
  }

  public void setColorForeground(int c) {
    colorForeground = c;
  }

  public void setColorActive(int c) {
    colorActive = c;
  }

  public void setColorBackground(int c) {
    colorBackground = c;
  }

  public void setColorLabel(int c) {
    colorLabel = c;
  }

  public void hide() {
    hidden = true;
  }

  public void moveTo(String tabName) {
    tab = cp5.tab(tabName);
  }

  boolean visible() {
    return !hidden && tab == cp5.activeTab;
  }

  boolean inside(int mx, int my) {
    return mx >= x && mx < x + width && my >= y && my < y + height;
  }

  boolean hover() {
    return inside(cp5.mouseX, cp5.mouseY);
  }

  // follows the mouse, on every mouse event
  void track() {
  }

  // a mouse press at mx,my: true when this control takes it
  boolean press(int mx, int my) {
    return false;
  }

  void drag(int mx, int my) {
  }

  void draw(PApplet p) {
  }

  void box(PApplet p, int color, float x, float y, float w, float h) {
    p.fill(color);
    p.rect(x, y, w, h);
  }

  void text(PApplet p, int color, String s, float x, float y) {
    p.fill(color);
    p.text(s, x, y);
  }
}

class Slider extends Controller {
  float min, max;

  boolean press(int mx, int my) {
    if (!inside(mx, my)) return false;
    drag(mx, my);
    return true;
  }

  void drag(int mx, int my) {
    setValue(min + PApplet.constrain((mx - x) / (float) width, 0, 1) * (max - min));
  }

  void draw(PApplet p) {
    box(p, colorBackground, x, y, width, height);
    box(p, hover() || cp5.pressed == this ? colorActive : colorForeground, x, y, width * (value - min) / (max - min), height);
    text(p, colorLabel, String.valueOf(PApplet.round(value)), x + 3, y + height / 2);
    text(p, colorLabel, label, x + width + 4, y + height / 2);
  }
}

class Toggle extends Controller {
  boolean press(int mx, int my) {
    if (!inside(mx, my)) return false;
    setValue(value > 0 ? 0 : 1);
    return true;
  }

  void draw(PApplet p) {
    box(p, value > 0 ? colorActive : hover() ? colorForeground : colorBackground, x, y, width, height);
    text(p, colorLabel, label, x, y + height + 8);
  }
}

class Button extends Controller {
  boolean press(int mx, int my) {
    if (!inside(mx, my)) return false;
    cp5.call(name, this);
    return true;
  }

  void draw(PApplet p) {
    box(p, hover() ? colorActive : colorBackground, x, y, width, height);
    text(p, colorLabel, label, x + 3, y + height / 2);
  }
}
