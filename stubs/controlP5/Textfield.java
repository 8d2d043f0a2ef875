// Stand-in for the ControlP5 GUI library: a one-line text input that takes the keys typed
// after a click on it; Enter submits.
package controlP5;

import java.awt.event.KeyEvent;
import processing.core.PApplet;

public class Textfield extends Controller {
  String text = "";
  boolean autoClear = true;

  public void setValue(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  String stringValue() {
    return text;
  }

  public void setAutoClear(boolean autoClear) {
    this.autoClear = autoClear;
  }

  boolean press(int mx, int my) {
    return inside(mx, my);
  }

  void key(KeyEvent e) {
    char c = e.getKeyChar();
    // There is no cursor: Backspace always removes the last character and arrow keys do nothing,
    // whereas the real textfield edits at a movable cursor.
    if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
      if (text.length() > 0) text = text.substring(0, text.length() - 1);
    } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      cp5.call(name, this);
      if (autoClear) text = "";
    } else if (c >= ' ' && c != KeyEvent.CHAR_UNDEFINED && c != 127) {
      text += c;
    }
  }

  void draw(PApplet p) {
    boolean focused = cp5.focus == this;
    box(p, focused ? colorActive : colorForeground, x - 1, y - 1, width + 2, height + 2);
    box(p, colorBackground, x, y, width, height);
    text(p, colorLabel, text + (focused ? "|" : ""), x + 3, y + height / 2);
    text(p, colorLabel, label, x, y + height + 8);
  }
}
