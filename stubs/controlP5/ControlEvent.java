// Stand-in for the ControlP5 GUI library: what the sketch's controlEvent() is handed.
package controlP5;

public class ControlEvent {
  Controller controller;

  ControlEvent(Controller controller) {
    this.controller = controller;
  }

  public boolean isTab() {
    return controller instanceof Tab;
  }

  public Tab tab() {
    return (Tab) controller;
  }
}
