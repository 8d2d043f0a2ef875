// Stand-in for the dropP5 library: makes the sketch's window a drop target and hands
// each dropped file to the sketch's dropEvent(DropEvent).
package dropP5;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import processing.core.PApplet;

public class DropP5 extends DropTargetAdapter {
  PApplet applet;

  public DropP5(PApplet applet) {
    this.applet = applet;
    new DropTarget(applet, this);
  }

  public void drop(DropTargetDropEvent e) {
    // Rejects any drop that is not a file list; the real dropP5 also passes dropped URLs and text
    // on to dropEvent.
    if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      e.rejectDrop();
      return;
    }
    e.acceptDrop(DnDConstants.ACTION_COPY);
    try {
      List<?> files = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
      for (Object file : files) {
        applet.getClass().getMethod("dropEvent", DropEvent.class).invoke(applet, new DropEvent((File) file));
      }
      e.dropComplete(true);
    } catch (Exception ex) {
      ex.printStackTrace();
      e.dropComplete(false);
    }
  }
}
