// Stand-in for the ControlP5 GUI library: a column of items of which one is selected.
package controlP5;

import java.util.ArrayList;
import java.util.List;
import processing.core.PApplet;

public class Radio extends Controller {
  static final int SPACING = 12;
  List<String> labels = new ArrayList<String>();
  List<Float> values = new ArrayList<Float>();

  public void add(String label, float value) {
    labels.add(label);
    values.add(value);
  }

  boolean press(int mx, int my) {
    int i = (my - y) / SPACING;
    if (mx < x || mx >= x + width || my < y || i >= values.size() || my >= y + i * SPACING + height) return false;
    setValue(values.get(i));
    return true;
  }

  void draw(PApplet p) {
    for (int i = 0; i < values.size(); i++) {
      int iy = y + i * SPACING;
      box(p, values.get(i) == value ? colorActive : colorBackground, x, iy, width, height);
      text(p, colorLabel, labels.get(i), x + width + 4, iy + height / 2);
    }
  }
}
