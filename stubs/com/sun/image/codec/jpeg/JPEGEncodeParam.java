// Stand-in for the JDK's removed com.sun.image.codec.jpeg codec: the encoder's quality setting.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
  float quality = 0.75f;

  /**
   * forceBaseline is ignored here; the JDK codec kept quantization tables baseline when it was
   * true.
   */
  public void setQuality(float quality, boolean forceBaseline) {
    this.quality = quality;
  }
}
