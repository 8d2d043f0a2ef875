// Stand-in for the ControlP5 GUI library: only the members the sketch calls. It draws the
// controls after the sketch's draw(), takes mouse and key events before the sketch does, and
// calls the sketch's own method named after a controller when that controller changes.
package controlP5;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import processing.core.PApplet;

public class ControlP5 {
  PApplet applet;
  List<Controller> controllers = new ArrayList<Controller>();
  List<Tab> tabs = new ArrayList<Tab>();
  Tab activeTab;
  Controller pressed;
  Textfield focus;
  int mouseX, mouseY;
  int colorForeground = 0xff2f6f8f, colorBackground = 0xff1c2c3a, colorActive = 0xff46a8d0;

  public ControlP5(PApplet applet) {
    this.applet = applet;
    activeTab = tab("default");
    applet.registerDraw(this);
    applet.registerMouseEvent(this);
    applet.registerKeyEvent(this);
  }

  <C extends Controller> C add(C c, String name, float value, int x, int y, int w, int h) {
    return add(controllers, c, name, value, x, y, w, h);
  }

  <C extends Controller> C add(List<? super C> list, C c, String name, float value, int x, int y, int w, int h) {
    c.init(this, name, value, x, y, w, h);
    list.add(c);
    return c;
  }

  public Controller addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
    Slider s = add(new Slider(), name, value, x, y, w, h);
    s.min = min;
    s.max = max;
    return s;
  }

  public Controller addToggle(String name, boolean on, float x, float y, int w, int h) {
    return add(new Toggle(), name, on ? 1 : 0, (int) x, (int) y, w, h);
  }

  public Controller addButton(String name, float value, int x, int y, int w, int h) {
    return add(new Button(), name, value, x, y, w, h);
  }

  public Radio addRadio(String name, int x, int y) {
    return add(new Radio(), name, 0, x, y, 10, 10);
  }

  public MultiList addMultiList(String name, int x, int y, int w, int h) {
    return add(new MultiList(), name, 0, x, y, w, h);
  }

  public Textlabel addTextlabel(String name, String text, int x, int y) {
    Textlabel l = add(new Textlabel(), name, 0, x, y, 0, 14);
    l.setValue(text);
    return l;
  }

  public Textfield addTextfield(String name, int x, int y, int w, int h) {
    return add(new Textfield(), name, 0, x, y, w, h);
  }

  public Controller controller(String name) {
    for (Controller c : controllers) {
      if (c.name.equals(name)) return c;
    }
    return null;
  }

  public Tab tab(String name) {
    for (Tab t : tabs) {
      if (t.name.equals(name)) return t;
    }
    return add(tabs, new Tab(), name, 0, 0, 0, 0, 16);
  }

  public void setColorBackground(int c) {
    colorBackground = c;
    for (Controller k : all()) k.colorBackground = c;
  }

  public void setColorActive(int c) {
    colorActive = c;
    for (Controller k : all()) k.colorActive = c;
  }

  List<Controller> all() {
    List<Controller> l = new ArrayList<Controller>(tabs);
    l.addAll(controllers);
    return l;
  }

  // calls the sketch's own method of that name (none of PApplet's), if it declares one
  void call(String method, Controller c) {
    // Unlike the real ControlP5, which also hands every controller change to the sketch's
    // controlEvent(ControlEvent), this one reaches controlEvent only for a tab with activateEvent
    // on.
    for (Method m : applet.getClass().getDeclaredMethods()) {
      Class<?>[] p = m.getParameterTypes();
      if (!m.getName().equals(method) || p.length > 1) continue;
      try {
        if (p.length == 0) m.invoke(applet);
        else if (p[0] == int.class) m.invoke(applet, (int) c.value);
        else if (p[0] == float.class) m.invoke(applet, c.value);
        else if (p[0] == boolean.class) m.invoke(applet, c.value > 0);
        else if (p[0] == String.class) m.invoke(applet, c.stringValue());
        else if (p[0] == ControlEvent.class) m.invoke(applet, new ControlEvent(c));
        else continue;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
  }

  public void draw() {
    applet.pushStyle();
    applet.noStroke();
    applet.textAlign(PApplet.LEFT, PApplet.CENTER);
    int x = 0;
    for (Tab t : tabs) {
      t.x = x;
      t.width = (int) applet.textWidth(t.label) + 12;
      x += t.width + 1;
      t.draw(applet);
    }
    for (Controller c : controllers) {
      if (c.visible()) c.draw(applet);
    }
    applet.popStyle();
  }

  public void mouseEvent(MouseEvent e) {
    mouseX = e.getX();
    mouseY = e.getY();
    for (Controller c : controllers) c.track();
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      pressed = null;
      focus = null;
      for (Tab t : tabs) {
        if (t.inside(mouseX, mouseY)) {
          activeTab = t;
          if (t.activateEvent) call("controlEvent", t);
          return;
        }
      }
      for (Controller c : controllers) {
        if (c.visible() && c.press(mouseX, mouseY)) {
          pressed = c;
          if (c instanceof Textfield) focus = (Textfield) c;
          return;
        }
      }
    } else if (e.getID() == MouseEvent.MOUSE_DRAGGED && pressed != null) {
      pressed.drag(mouseX, mouseY);
    } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      pressed = null;
    }
  }

  public void keyEvent(KeyEvent e) {
    if (e.getID() == KeyEvent.KEY_PRESSED && focus != null && focus.visible()) focus.key(e);
  }
}
