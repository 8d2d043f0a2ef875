// Stand-in for the ControlP5 GUI library: a line of text.
package controlP5;

import processing.core.PApplet;

public class Textlabel extends Controller {
  String text = "";
  int colorValue = 0xffffffff;

  public void setValue(String text) {
    this.text = text;
  }

  public void setColorValue(int c) {
    colorValue = c;
  }

  void draw(PApplet p) {
    text(p, colorValue, text, x, y + height / 2);
  }
}
