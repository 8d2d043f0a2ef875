/*
 * Launches sketch_toycamera_21 through PApplet.main with a fresh temporary sketch path, finds the
 * running instance among the AWT frames, and then drives it by calling its own mouse, key and drop
 * handlers on the Swing event thread. The tests then check what those handlers leave behind:
 * control values, preview pixels, the window title, the clipboard and files written under the
 * temporary directory. All tests share the one instance and directory, so several first set the
 * options, noise or process type they depend on, and the frame and cover toggles are flipped back
 * in finally blocks.
 */
import static org.junit.Assert.*;

import controlP5.Controller;
import dropP5.DropEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;
import processing.core.PApplet;

// Runs the sketch as its main() does, in demo mode, and works it through its own handlers.
public class ToyCameraTest {
  /**
   * Sketch path for every start: the sketch's setting.txt and the dropped and saved images all end
   * up here, and a restart on the same directory reads the saved settings back.
   */
  static File dir;
  static sketch_toycamera_21 app;

  @BeforeClass
  public static void start() throws Exception {
    dir = Files.createTempDirectory("toycamera").toFile();
    app = start(dir);
  }

  static sketch_toycamera_21 start(File sketchPath) throws Exception {
    // main() starts the sketch in its own window and thread and gives no handle to it, hence the
    // search below.
    PApplet.main(new String[] {"--sketch-path=" + sketchPath, "sketch_toycamera_21"});
    sketch_toycamera_21[] found = new sketch_toycamera_21[1];
    waitFor(() -> {
      for (Frame f : Frame.getFrames()) {
        for (java.awt.Component c : f.getComponents()) {
          // Skipping app lets a second start() pick the new window rather than the running one;
          // frameCount above 0 means setup() has returned.
          if (c instanceof sketch_toycamera_21 && c != app && ((sketch_toycamera_21) c).frameCount > 0) found[0] = (sketch_toycamera_21) c;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 20 ms for up to 20 seconds; the assertion turns a hang into a failed test.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  // the window's pixel once a frame has been drawn after this call (Processing 1.2.1 can drop a
  // redraw() asked for while a frame is being drawn, so it is asked for again until one comes)
  static int screen(int x, int y) throws Exception {
    int frame = app.frameCount;
    waitFor(() -> {
      app.redraw();
      // Two frames past the one current at the call prove that a frame started after it; frame + 1
      // may be the one that was already half drawn.
      return app.frameCount > frame + 1;
    });
    return app.get(x, y);
  }

  static void onEdt(Runnable r) throws Exception {
    // invokeAndWait runs the handler on the event thread and returns only when it is done, so the
    // state read next already reflects it.
    SwingUtilities.invokeAndWait(r);
  }

  static void mouse(int id, int x, int y) throws Exception {
    // A single left-button click with no modifiers at x, y, with the sketch as source.
    MouseEvent e = new MouseEvent(app, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1);
    onEdt(() -> {
      if (id == MouseEvent.MOUSE_MOVED) app.mouseMoved(e);
      else if (id == MouseEvent.MOUSE_DRAGGED) app.mouseDragged(e);
      else if (id == MouseEvent.MOUSE_PRESSED) app.mousePressed(e);
      else app.mouseReleased(e);
    });
  }

  static void click(int x, int y) throws Exception {
    // The move comes first so controls that depend on where the mouse is, such as the preset
    // menu's buttons, see it there before the press.
    mouse(MouseEvent.MOUSE_MOVED, x, y);
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
  }

  static Controller control(String name) {
    return app.controlP5.controller(name);
  }

  static void click(String name) throws Exception {
    Controller c = control(name);
    click(c.x + c.width / 2, c.y + c.height / 2);
  }

  static void clickTab(String name) throws Exception {
    Controller t = app.controlP5.tab(name);
    click(t.x + t.width / 2, t.y + t.height / 2);
  }

  static void type(String keys) throws Exception {
    for (char ch : keys.toCharArray()) {
      // Backspace is sent as VK_BACK_SPACE because the textfield recognises it by key code; only
      // KEY_PRESSED events are sent.
      int code = ch == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(ch);
      KeyEvent e = new KeyEvent(app, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch);
      onEdt(() -> app.keyPressed(e));
    }
  }

  // drops a w x h PNG made by rgb(x, y) on the sketch
  static File drop(int w, int h, java.util.function.IntBinaryOperator rgb) throws Exception {
    BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setRGB(x, y, rgb.applyAsInt(x, y));
    // Written in dir, so the sketch's saves, named after this path, land beside it.
    File f = File.createTempFile("photo", ".png", dir);
    ImageIO.write(b, "png", f);
    onEdt(() -> app.dropEvent(new DropEvent(f)));
    return f;
  }

  static File dropGradient() throws Exception {
    // Red grows with x and green with y, each from 0 to 254, over a fixed blue of 128; at 300,200
    // the pixel is 127,127,128.
    return drop(600, 400, (x, y) -> (x * 255 / 600) << 16 | (y * 255 / 400) << 8 | 128);
  }

  // no noise, so that the effect gives the same output for the same settings
  static void noNoise() throws Exception {
    // Setting the value also runs the sketch's own slider_ctl3 method, as every setValue here
    // does.
    onEdt(() -> control("slider_ctl3").setValue(0));
  }

  static int[] preview() {
    app.previeweffimg.loadPixels();
    // A copy, so a later recomputation cannot change the snapshot a test compares against.
    return app.previeweffimg.pixels.clone();
  }

  static void setOptions(int jpg, int resize, String maxsize) throws Exception {
    onEdt(() -> {
      // The controller values run the sketch's radiojpg and resize handlers; the max-size field
      // only has its text replaced.
      control("radiojpg").setValue(jpg);
      control("resize").setValue(resize);
      app.editmaxsize.setValue(maxsize);
    });
  }

  @Test
  public void startsWithEveryDataFileLoaded() {
    assertEquals(1, app.loaded);
    assertEquals(730, app.width);
    assertEquals(456, app.height);
    assertNotNull(app.fontA);
    for (Object image : new Object[] {app.logo, app.drop, app.demo, app.xp, app.polaframe}) assertNotNull(image);
    // 3840 pixels in all, whatever the split between width and height.
    assertEquals(256 * 15, app.xp.width * app.xp.height);
  }

  @Test
  public void sliderDraggedAndReleasedRecomputesPreview() throws Exception {
    dropGradient();
    int[] before = preview();
    Controller noise = control("slider_ctl3");
    // Pressing already sets a value; y + 2 lies within the slider's height.
    mouse(MouseEvent.MOUSE_PRESSED, noise.x + noise.width / 2, noise.y + 2);
    // Dragging 20 px left of the slider pins the value at its minimum, 0.
    mouse(MouseEvent.MOUSE_DRAGGED, noise.x - 20, noise.y + 2);
    assertEquals(0, noise.value(), 0);
    assertArrayEquals("nothing recomputed before the release", before, preview());
    mouse(MouseEvent.MOUSE_RELEASED, noise.x - 20, noise.y + 2);
    assertFalse(java.util.Arrays.equals(before, preview()));
  }

  @Test
  public void processTypeChangesPreview() throws Exception {
    // No noise, so the two previews differ only by process type.
    noNoise();
    onEdt(() -> control("radio").setValue(1));
    dropGradient();
    int[] type2 = preview();
    Controller radio = control("radio");
    // Radio items sit 12 px apart from radio.y, so 4 * 12 + 2 lands 2 px inside the fifth item,
    // whose value is 4.
    click(radio.x + 2, radio.y + 4 * 12 + 2);
    assertEquals(4, radio.value(), 0);
    assertFalse(java.util.Arrays.equals(type2, preview()));
  }

  @Test
  public void presetMenuAndCtrlRSetTheSliders() throws Exception {
    dropGradient();
    Controller list = control("myList");
    // Right of the list and six rows of list.height + 1 down: the seventh entry of the first
    // button once that button's entries are open.
    int ex = list.x + list.width + 5, ey = list.y + 6 * (list.height + 1) + 5;
    onEdt(() -> control("slider_ctl6").setValue(0));
    // Nothing is open yet because the mouse has never been over a button, so this click hits no
    // entry.
    click(ex, ey);
    assertEquals("the menu is closed until the mouse is over it", 0, control("slider_ctl6").value(), 0);
    // Hovering the first button opens its entries; the next move to ex, ey keeps them open because
    // the mouse is then over one of them.
    mouse(MouseEvent.MOUSE_MOVED, list.x + 5, list.y + 5);
    int[] before = preview();
    click(ex, ey);
    float[] green = {137, 255, 89, 125, 119, 0, 130, 255};
    for (int i = 0; i < 8; i++) assertEquals(green[i], control("slider_ctl" + i).value(), 0);
    assertEquals(0, control("radio").value(), 0);
    assertFalse(java.util.Arrays.equals(before, preview()));

    // The character that Ctrl+R gives; afterwards the first two sliders must have left the
    // preset's values.
    type("\u0012");
    assertNotEquals(137, control("slider_ctl0").value(), 0);
    assertNotEquals(255, control("slider_ctl1").value(), 0);
  }

  @Test
  public void previewToggleOffShowsTheSource() throws Exception {
    dropGradient();
    // The first click turns the preview toggle off; the second turns it back on.
    click("preview");
    assertEquals(0, control("preview").value(), 0);
    // Pixel 150,100 of the image is compared with the window at 31 + 150, 111 + 100, where the
    // test expects the preview's top-left corner.
    assertEquals(app.previewsrcimg.get(150, 100), screen(31 + 150, 111 + 100));
    click("preview");
    assertEquals(app.previeweffimg.get(150, 100), screen(31 + 150, 111 + 100));
  }

  @Test
  public void optionsAndLicenceFormAreKeptAcrossStart() throws Exception {
    // Known options first, since earlier tests on the shared instance may have changed them.
    setOptions(0, 0, "500");
    clickTab("settings");
    Controller jpg = control("radiojpg");
    // Second radiojpg item, 12 px below the first, giving value 1.
    click(jpg.x + 2, jpg.y + 12 + 2);
    click("resize");
    click("maxsize");
    // Three backspaces clear the 500 set above before 800 is typed.
    type("\b\b\b800");
    click("name");
    type("Tester");
    click("License Key");
    type("WRONG-KEY-0000");
    click("regist");
    assertEquals("a wrong key stays in demo mode", 0, app.regist);
    clickTab("default");

    Properties saved = new Properties();
    saved.load(new FileInputStream(new File(dir, "setting.txt")));
    assertEquals("1", saved.getProperty("jpg"));
    assertEquals("1", saved.getProperty("resize"));
    assertEquals("800", saved.getProperty("maxsize"));
    assertEquals("WRONG-KEY-0000", saved.getProperty("serial"));

    // A second sketch on the same directory must restore what the first saved; it is closed at the
    // end while app keeps running.
    sketch_toycamera_21 again = start(dir);
    assertEquals(1, again.controlP5.controller("radiojpg").value(), 0);
    assertEquals(1, again.controlP5.controller("resize").value(), 0);
    assertEquals("800", again.editmaxsize.getText());
    assertEquals("Tester", again.editname.getText());
    assertEquals("WRONG-KEY-0000", again.editserial.getText());
    assertEquals(0, again.regist);
    again.frame.dispose();
  }

  @Test
  public void dropLoadsAnImageAndIgnoresOtherFiles() throws Exception {
    File photo = dropGradient();
    // The 600 x 400 drop gives a 300 x 200 preview, half on each side.
    assertEquals(300, app.previeweffimg.width);
    assertEquals(200, app.previeweffimg.height);
    assertTrue(app.frame.getTitle().endsWith(photo.getAbsolutePath()));
    assertFalse(java.util.Arrays.equals(app.previewsrcimg.pixels, preview()));

    File text = new File(dir, "notes.txt");
    Files.write(text.toPath(), "not an image".getBytes());
    onEdt(() -> app.dropEvent(new DropEvent(text)));
    // A .txt file is not an image, so the filename must stay the photo's.
    assertEquals(photo.getAbsolutePath(), app.filename);
  }

  @Test
  public void copyThenPasteGivesTheImageBack() throws Exception {
    drop(120, 80, (x, y) -> x << 8 | y);
    click("copy");
    assertTrue(app.frame.getTitle().endsWith("copy complete."));
    app.srcimg = null;
    click("paste");
    assertEquals(120, app.srcimg.width);
    assertEquals(80, app.srcimg.height);
    assertEquals("", app.filename);

    // another program's image comes from the JDK as a byte-raster BufferedImage
    BufferedImage other = new BufferedImage(90, 60, BufferedImage.TYPE_3BYTE_BGR);
    // ImageSelection is the sketch's inner class, hence app.new; the clipboard then offers a 90 x
    // 60 byte-raster image.
    onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(app.new ImageSelection(other), null));
    click("paste");
    assertEquals(90, app.srcimg.width);
  }

  @Test
  public void copyWithNoImageAndPasteWithNoImageSayWhy() throws Exception {
    app.srcimg = null;
    click("copy");
    assertTrue(app.frame.getTitle().endsWith("can not copy. image is empty."));
    // Text on the clipboard holds no image, so the paste must report failure.
    onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("text"), null));
    click("paste");
    assertTrue(app.frame.getTitle().endsWith("can not paste."));
  }

  @Test
  public void savePngTwiceKeepsTheFirstAndCarriesTheDemoMark() throws Exception {
    setOptions(0, 0, "500");
    // A uniform dark image, 16 in each channel, so any bright pixel in the output comes from the
    // demo mark.
    File photo = drop(400, 300, (x, y) -> 0x101010);
    click("savefile");
    click("savefile");
    File first = new File(photo + "_effected.png"), second = new File(photo + "_effected-001.png");
    assertTrue(first.exists());
    assertTrue(second.exists());
    BufferedImage out = ImageIO.read(first);
    assertEquals(400, out.getWidth());
    // The blue byte 50 px left of the right edge and 15 px above the bottom must be at least 127,
    // and at 110 px left it must be below 127.
    assertTrue("demo mark", (out.getRGB(399 - 50, 299 - 15) & 0xff) >= 127);
    assertTrue("no mark beside it", (out.getRGB(399 - 110, 299 - 15) & 0xff) < 127);
  }

  @Test
  public void saveJpegResizesToMaxSizeUnlessItIsNoNumber() throws Exception {
    setOptions(1, 1, "200");
    File photo = dropGradient();
    click("savefile");
    BufferedImage out = ImageIO.read(new File(photo + "_effected.jpg"));
    assertEquals(200, out.getWidth());
    // 600 x 400 brought to width 200 gives 400 * 200 / 600 = 133.3, so 133.
    assertEquals(133, out.getHeight());

    // A max size that is not a number leaves the 600 px width unchanged.
    setOptions(1, 1, "big");
    click("savefile");
    assertEquals(600, ImageIO.read(new File(photo + "_effected-001.jpg")).getWidth());
  }

  @Test
  public void frameModeSavesTheFrameLayout() throws Exception {
    setOptions(0, 0, "500");
    click("togglepola");
    try {
      File photo = dropGradient();
      // In frame mode the preview is 217 x 225 and the saved file 491 x 600, rather than the
      // photo's own proportions.
      assertEquals(217, app.previeweffimg.width);
      assertEquals(225, app.previeweffimg.height);
      click("savefile");
      BufferedImage out = ImageIO.read(new File(photo + "_effected.png"));
      assertEquals(491, out.getWidth());
      assertEquals(600, out.getHeight());
    } finally {
      click("togglepola");
    }
  }

  @Test
  public void coverBrightensTheOutput() throws Exception {
    // No noise, so the two previews differ only by the cover.
    noNoise();
    dropGradient();
    int[] open = preview();
    click("togglefuta");
    try {
      int[] covered = preview();
      long sumOpen = 0, sumCovered = 0;
      for (int i = 0; i < open.length; i++) {
        sumOpen += open[i] >> 8 & 0xff;
        sumCovered += covered[i] >> 8 & 0xff;
      }
      assertTrue(sumCovered > sumOpen);
    } finally {
      click("togglefuta");
    }
  }
}
