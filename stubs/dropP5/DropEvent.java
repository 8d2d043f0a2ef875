// Stand-in for the dropP5 library: one dropped file.
package dropP5;

import java.io.File;

public class DropEvent {
  File file;

  public DropEvent(File file) {
    this.file = file;
  }

  public boolean isFile() {
    return file != null;
  }

  public File file() {
    return file;
  }

  // true for the files Processing's loadImage reads
  public boolean isImage() {
    return isFile() && file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|tga)");
  }
}
