/*
 * Applies a toy-camera style colour effect to a dropped or pasted image, shows it in a preview
 * box, and saves it to disk or copies it to the clipboard at full size, optionally inside an
 * instant-photo frame. ControlP5 callbacks (the slider_ctlN methods, radio, the presets and the
 * toggles) only record new settings and set `editing`. mouseReleased then reruns effect() on the
 * small preview, and draw() repaints only when redraw() is called because the sketch runs with
 * noLoop. effect() reads the slider values into `ctls` and works each colour channel through the
 * shared scratch array `vals`, using the log tables built by maketaitable for its strongest blur.
 * Settings are loaded from a properties file at the end of setup and written back by store() and
 * stop(), and the `regist` flag decides whether demo marks and demo frames are added to full-size
 * output.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.MultiList;
import controlP5.MultiListButton;
import controlP5.Radio;
import controlP5.Textfield;
import controlP5.Textlabel;

import dropP5.DropEvent;
import dropP5.DropP5;

import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.ImageIcon;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * PApplet subclass whose fields hold state shared across the UI callbacks: the loaded images, the
 * slider snapshot, the lookup tables and the mode flags.
 */
public class sketch_toycamera_21 extends PApplet {

float[][] matrix2;
PGraphics pg, previewg;
ControlP5 controlP5;
DropP5 dropP5;
PFont fontA;

/**
 * srcimg is the full-resolution source; previewsrcimg is its copy fitted to the preview box and
 * previeweffimg is the effect applied to that copy; xp holds the tone-curve rows that effect reads
 * by index.
 */
PImage srcimg, previeweffimg, previewsrcimg, logo, drop, demo, pola, polaframe, futa, xp;

/**
 * An empty string means no output path has been chosen yet, so savefile opens a dialog; a drop
 * sets it to the dropped file's path and a paste clears it.
 */
String filename = "";
String title = "Toycamera Analogcolor :";

/**
 * Set to 1 by every control callback and preset, and reset by mouseReleased after it has
 * reprocessed the preview, so the effect runs once per mouse release rather than on every slider
 * tick.
 */
int editing = 0;
/**
 * Becomes 1 as the last flag set in setup; savefile, paste and copy return at once while it is
 * still 0.
 */
int loaded = 0;

/**
 * Edge of the square preview box in pixels; also the size threshold above which effect() stamps
 * the demo mark on unregistered output.
 */
float previewsize = 300;



/**
 * Builds every control before loadproperty() runs, because loadproperty sets their values and
 * regist() hides some of them; maketaitable() fills the tables that cnvtai reads during effect.
 */
public void setup() {
  size(730, 456);
  colorMode(RGB, 256);
  background(128);
  
  noStroke();
  
  fill(0, 255, 255);
  
  int megaX = 365;
  ImageIcon imageIcon = new ImageIcon(loadBytes("16icon.gif"));
  frame.setIconImage(imageIcon.getImage());
  
 
  // With noLoop, draw() runs only on redraw(), which is why the mouse and key handlers call redraw
  // explicitly.
  noLoop();
  
  fontA = loadFont("FranklinGothic-Medium-12.vlw");
  textFont(fontA, 12);

  dropP5 = new DropP5(this);
  controlP5 = new ControlP5(this);
  frame.setTitle(title); 

  // Layout of the slider column: each slider is 290x14 and sits 40 pixels below the previous one,
  // starting at y=60.
  int linespan=40;
  int contstarty=60;
  int cw=290,ch=14;

  // The names slider_ctl0..7 match the callback methods below and are read back by name in
  // effect() into ctls[0..7]; all run 0..255 except slider_ctl5, which runs -127..127.
  controlP5.addSlider("slider_ctl0", 0, 255, 63, megaX, contstarty+linespan*0, cw, ch).setLabel("start");
  controlP5.addSlider("slider_ctl1", 0, 255, 73, megaX, contstarty+linespan*1, cw, ch).setLabel("Amount");
  controlP5.addSlider("slider_ctl2", 0, 255, 34, megaX, contstarty+linespan*2, cw, ch).setLabel("Blur");
  controlP5.addSlider("slider_ctl3", 0, 255, 137, megaX, contstarty+linespan*3, cw, ch).setLabel("Noize");
  controlP5.addSlider("slider_ctl4", 0, 255, 129, megaX, contstarty+linespan*4, cw, ch).setLabel("Dodge");
  controlP5.addSlider("slider_ctl5", -127, 127, 0, megaX, contstarty+linespan*5, cw, ch).setLabel("Color");
  controlP5.addSlider("slider_ctl6", 0, 255, 0, megaX, contstarty+linespan*6, cw, ch).setLabel("Contrast");
  controlP5.addSlider("slider_ctl7", 0, 255, 255, megaX, contstarty+linespan*7, cw, ch).setLabel("X");

    // The radio value becomes `pp` in effect() and selects which group of three tone-curve rows in
    // xp is used.
    Radio radtype=controlP5.addRadio("radio", megaX, contstarty+linespan*7+22);
   radtype.add("process type1", 0);
   radtype.add("process type2", 1);
   radtype.add("process type3", 2);
   radtype.add("process type4", 3);
   radtype.add("process type5", 4);

  // Starts on the second process type (value 1), the same value most presets set.
  controlP5.controller("radio").setValue(1);

  // The items are named preset1..preset9 to match the methods of the same names further down,
  // which set the sliders.
  MultiList b = controlP5.addMultiList("myList", 30, 39, 100, 14);

  MultiListButton pres1;
  pres1 = b.add("preset", 1);

  pres1.add("preset1", 11).setLabel("High key");
  pres1.add("preset2", 12).setLabel("warm room");
  pres1.add("preset3", 13).setLabel("randomize");
  pres1.add("preset4", 14).setLabel("sunny day");
  pres1.add("preset5", 15).setLabel("white room");
  pres1.add("preset6", 16).setLabel("toy camera");
  pres1.add("preset7", 17).setLabel("green pola");
  pres1.add("preset8", 18).setLabel("blue pola");
  pres1.add("preset9", 19).setLabel("yellow pola");

  // While this toggle is above 0, draw() shows the effected preview; otherwise it shows the
  // untouched source preview.
  controlP5.addToggle("preview", true,30,60+previewsize+12,20,20);
  // The button names savefile, copy and paste match the handler methods of the same names.
  controlP5.addButton("savefile", 50, round(30+previewsize-80+1), round(60+previewsize+12), 80, 20);
  controlP5.addButton("copy", 50, 80,       round(60+previewsize+12), 50, 20);
  controlP5.addButton("paste", 50,140       ,round(60+previewsize+12), 50, 20);


   logo=loadImage("logo.png");
   drop=loadImage("drop.png");
   demo=loadImage("demo.png");
   xp  =loadImage("xp1.png");

  controlP5.setColorBackground(color(60));

  controlP5.setColorActive(color(2,189,211));
  controlP5.controller("slider_ctl0").setColorForeground(color(204,189,20));
  controlP5.controller("slider_ctl1").setColorForeground(color(151,196,52));
  controlP5.controller("slider_ctl2").setColorForeground(color(81,204,94));
  controlP5.controller("slider_ctl3").setColorForeground(color(27,204,131));
  controlP5.controller("slider_ctl4").setColorForeground(color(6,188,153));
  controlP5.controller("slider_ctl5").setColorForeground(color(1,163,168));
  controlP5.controller("slider_ctl6").setColorForeground(color(0,143,178));
  controlP5.controller("slider_ctl0").setColorActive(color(204*1.2f,189*1.2f,20*1.2f));
  controlP5.controller("slider_ctl1").setColorActive(color(151*1.2f,196*1.2f,52*1.2f));
  controlP5.controller("slider_ctl2").setColorActive(color(81*1.2f,204*1.2f,94*1.2f));
  controlP5.controller("slider_ctl3").setColorActive(color(27*1.2f,204*1.2f,131*1.2f));
  controlP5.controller("slider_ctl4").setColorActive(color(6*1.2f,188*1.2f,153*1.2f));
  controlP5.controller("slider_ctl5").setColorActive(color(1*1.2f,163*1.2f,168*1.2f));
  controlP5.controller("slider_ctl6").setColorActive(color(0*1.2f,143*1.2f,178*1.2f));

  controlP5.tab("settings").setColorForeground(0xffff0000);

  controlP5.tab("settings").setLabel("options");
  controlP5.tab("default").setLabel("main");
  // activateEvent makes tab switches arrive in controlEvent, where switching to the main tab
  // stores the settings.
  controlP5.tab("default").activateEvent(true);
  controlP5.tab("settings").activateEvent(true);

  controlP5.addButton("help", 50, 130   ,    0, 26,16).setColorBackground(color(30));
  controlP5.controller("help").setLabel("help");
  controlP5.controller("help").setColorLabel(color(90));

  // Value 0 saves PNG and 1 saves JPEG; savefile reads it and it is persisted under the property
  // key "jpg".
  Radio radjpg=controlP5.addRadio("radiojpg", megaX+10, 80);
  radjpg.add("save as png", 0);
  radjpg.add("save as jpeg", 1);

   controlP5.controller("radiojpg").moveTo("settings");

  controlP5.addTextlabel("label0", "File type >", megaX, 60).moveTo("settings");
  controlP5.addTextlabel("label1", "Resize image >", megaX, 60+80).moveTo("settings");
  controlP5.addToggle("resize", false, megaX+10, 60+80+20, 10, 10).moveTo("settings");
  // Text is parsed as an integer in savefile and copy; setAutoClear(false) keeps the typed number
  // in the field after Enter.
  editmaxsize=controlP5.addTextfield("maxsize", megaX+60, 60+80+20, 80, 20);
  editmaxsize.setValue("500");
  editmaxsize.setLabel("MAX SIZE ( PIXEL )");
  editmaxsize.moveTo("settings");
  editmaxsize.setAutoClear(false);

  controlP5.addTextlabel("label2", "License Informations >", megaX, 220).moveTo("settings");

  // The name and key fields feed regist(); both are persisted by store() and stop().
  editname=controlP5.addTextfield("name", megaX+10, 260, 160, 20);
  editname.moveTo("settings");
  editname.setAutoClear(false);
  editserial=controlP5.addTextfield("License Key", megaX+10, 300, 160, 20);
  editserial.moveTo("settings");
  editserial.setAutoClear(false);
  controlP5.addButton("regist", 50, megaX+170+10, 300, 50, 20).moveTo("settings");
   // regist() recolours and rewrites this label on success.
   label_regist=controlP5.addTextlabel("label3", "Status : DEMO", megaX+10, 240);
   label_regist.moveTo("settings");
   label_regist.setColorValue(color(250,60,60));
  controlP5.addButton("regist_web", 50, megaX+10, 360, 50, 20).moveTo("settings");
  controlP5.controller("regist_web").setLabel("purchase");
  controlP5.controller("regist_web").setColorBackground(color(255,0,132));
  
  
  // Toggle names match togglepola and togglefuta, which switch the frame mode and the cover
  // overlay.
  controlP5.addToggle("togglepola",false, megaX+238,376+30,10,10).setLabel("pola Frame");
  controlP5.addToggle("togglefuta",false, megaX+238,376  ,  10,10).setLabel("cover open");

// Must follow creation of every control it touches: radiojpg, resize, the text fields and the
// regist buttons.
loadproperty();

maketaitable();

  loaded = 1;
  // Small frame drawn over the preview in pola mode; savefile and copy replace it with other frame
  // assets and reload this file afterwards.
  polaframe=loadImage("polaframe2.png");
}

/**
 * Float 3x3 convolution: sums the centre and its eight neighbours, each multiplied by its weight,
 * and divides by divi; with every weight 1 and divi 9 it returns the plain mean. Pixels on the
 * outer edge are returned unchanged.
 */
public int cnvo(PImage img  , int pos,
float wTL,float wT,float wTR,
float wL ,float wC,float wR,
float wBL,float wB,float wBR,
float divi) {

  int c = img.pixels[pos];
  float r,g,b;

  r = red(c)*wC;
  g = green(c)*wC;
  b = blue(c)*wC;

  // Column and row of the linear index pos.
  int w=pos%img.width;
  int h=floor(pos/img.width);

  // Only interior pixels are filtered, so all eight neighbour indices stay inside the pixels
  // array.
  if(!(w==0||h==0||w==img.width-1||h==img.height-1)){

    int t;

    t = img.pixels[pos - img.width-1];
    r+=red(t)*wTL;
    g+=green(t)*wTL;
    b+=blue(t)*wTL;

    t = img.pixels[pos - img.width ];
    r+=red(t)*wT;
    g+=green(t)*wT;
    b+=blue(t)*wT;

    t = img.pixels[pos - img.width+1];
    r+=red(t)*wTR;
    g+=green(t)*wTR;
    b+=blue(t)*wTR;

    t = img.pixels[pos - 1 ];
    r+=red(t)*wL;
    g+=green(t)*wL;
    b+=blue(t)*wL;

    t = img.pixels[pos + 1 ];
    r+=red(t)*wR;
    g+=green(t)*wR;
    b+=blue(t)*wR;

    t = img.pixels[pos + img.width-1];
    r+=red(t)*wBL;
    g+=green(t)*wBL;
    b+=blue(t)*wBL;

    t = img.pixels[pos + img.width ];
    r+=red(t)*wB;
    g+=green(t)*wB;
    b+=blue(t)*wB;

    t = img.pixels[pos + img.width+1];
    r+=red(t)*wBR;
    g+=green(t)*wBR;
    b+=blue(t)*wBR;

    return color(PApplet.parseInt(r/divi),PApplet.parseInt(g/divi),PApplet.parseInt(b/divi));
  }
  else{
    return c;
  }

}

/**
 * Integer 3x3 weighted average that divides by dd, the sum of the weights actually applied, so the
 * result stays in channel range for any positive weights; effect() passes weights 1,2,1 / 2,2,2 /
 * 1,2,1, which sum to 14.
 */
public int cnv(PImage img  , int pos,
int wTL,int wT,int wTR,
int wL ,int wC,int wR,
int wBL,int wB,int wBR,
int divi) {

  int w=pos%img.width;
  int h=PApplet.parseInt(pos/img.width);

  int t,c = img.pixels[pos];
  int r,g,b;
  int dd;

  r = PApplet.parseInt(red(c))*wC;
  g = PApplet.parseInt(green(c))*wC;
  b = PApplet.parseInt(blue(c))*wC;
  dd=wC;
  // shift the 3x3 window inward on the image border
  int off=0,offy=0;
  if(w==0 ){
    off+=2;
  }
  if(w==img.width-1 ){
    off-=2;
  }
  if(h==0 ){
    // Moving by 2*width shifts the neighbour window two rows down, so a pixel in row 0 samples
    // rows 1 to 3 and no index goes below zero.
    offy+=img.width*2;
  }
  if(h==img.height-1 ){
    offy-=img.width*2;
  }
  off+=offy;



  t = img.pixels[pos - img.width-1+off];
  r+=red(t)*wTL;
  g+=green(t)*wTL;
  b+=blue(t)*wTL;
  dd+=wTL;

  t = img.pixels[pos - img.width+off ];
  r+=red(t)*wT;
  g+=green(t)*wT;
  b+=blue(t)*wT;
  dd+=wT;

  t = img.pixels[pos - img.width +1+off];
  r+=red(t)*wTR;
  g+=green(t)*wTR;
  b+=blue(t)*wTR;
  dd+=wTR;

  t = img.pixels[pos - 1 +off];
  r+=red(t)*wL;
  g+=green(t)*wL;
  b+=blue(t)*wL;
  dd+=wL;


  t = img.pixels[pos + 1 +off];
  r+=red(t)*wR;
  g+=green(t)*wR;
  b+=blue(t)*wR;
  dd+=wR;

  t = img.pixels[pos + img.width-1+off];
  r+=red(t)*wBL;
  g+=green(t)*wBL;
  b+=blue(t)*wBL;
  dd+=wBL;


  t = img.pixels[pos + img.width +off];
  r+=red(t)*wB;
  g+=green(t)*wB;
  b+=blue(t)*wB;
  dd+=wB;


  t = img.pixels[pos + img.width+1+off];
  r+=red(t)*wBR;
  g+=green(t)*wBR;
  b+=blue(t)*wBR;
  dd+=wBR;

  if(h==img.height-1&&w==0)println("dd="+dd);
  // Integer division truncates, so an average of 127.9 becomes 127.
  return color(r/dd,g/dd,b/dd);
}

/**
 * Same window and border handling as cnv, but each channel goes through sen2tai (roughly 1.04 to
 * the power v) before weighting and through tai2sen (log base 1.04) after, so bright neighbours
 * dominate. Averaging 0 and 255 gives (1 + about 22000)/2, which maps back to about 237 instead of
 * 127.
 */
public int cnvtai(PImage img  , int pos,
int wTL,int wT,int wTR,
int wL ,int wC,int wR,
int wBL,int wB,int wBR,
int divi) {

  int w=pos%img.width;
  int h=PApplet.parseInt(pos/img.width);

  int t  , c = img.pixels[pos];
  int r,g,b;
  int dd;

  // intc clamps the float channel to 0..255 so it is always a valid sen2tai index.
  r = sen2tai[intc(red   (c) )]*wC;
  g = sen2tai[intc(green (c) )]*wC;
  b = sen2tai[intc(blue  (c) )]*wC;

  dd=wC;
  // shift the 3x3 window inward on the image border
  int off=0,offy=0;
  if(w==0 ){
    off+=2;
  }
  if(w==img.width-1 ){
    off-=2;
  }
  if(h==0 ){
    offy+=img.width*2;
  }
  if(h==img.height-1 ){
    offy-=img.width*2;
  }
  off+=offy;


  t = img.pixels[pos - img.width-1+off];
  r+=(sen2tai[intc(red(t)  )]*wTL);
  g+=(sen2tai[intc(green(t))]*wTL);
  b+=(sen2tai[intc(blue(t) )]*wTL);
  dd+=wTL;

  t = img.pixels[pos - img.width + off];
  r+=(sen2tai[intc(red(t)  )]*wT );
  g+=(sen2tai[intc(green(t))]*wT);
  b+=(sen2tai[intc(blue(t) )]*wT);
  dd+=wT;

  t = img.pixels[pos - img.width +1 + off];
  r+=(sen2tai[intc(red(t)  )] *wTR );
  g+=(sen2tai[intc(green(t))] *wTR);
  b+=(sen2tai[intc(blue(t) )] *wTR);
  dd+=wTR;

  t = img.pixels[pos - 1 +off];
  r+=(sen2tai[intc(red(t)  )] *wL  );
  g+=(sen2tai[intc(green(t)) ]*wL);
  b+=(sen2tai[intc(blue(t) )] *wL);
  dd+=wL;

  t = img.pixels[pos + 1 + off];
  r+=(sen2tai[intc(red(t)  )] *wR );
  g+=(sen2tai[intc(green(t))] *wR);
  b+=(sen2tai[intc(blue(t) )] *wR);
  dd+=wR;

  t = img.pixels[pos + img.width-1 + off];
  r+=(sen2tai[intc(red(t)  )] *wBL );
  g+=(sen2tai[intc(green(t))] *wBL);
  b+=(sen2tai[intc(blue(t) )] *wBL);
  dd+=wBL;

  t = img.pixels[pos + img.width + off];
  r+=(sen2tai[intc(red(t)  )] *wB  );
  g+=(sen2tai[intc(green(t)) ]*wB);
  b+=(sen2tai[intc(blue(t) )] *wB);
  dd+=wB;

  t = img.pixels[pos + img.width+1 + off];
  r+=(sen2tai[intc(red(t)  )] *wBR );
  g+=(sen2tai[intc(green(t))] *wBR);
  b+=(sen2tai[intc(blue(t) )] *wBR);
  dd+=wBR;

  if(h==img.height-1&&w==0)println("dd="+dd);
  // The weighted average cannot exceed the largest sen2tai entry (about 22000), and constrain2
  // keeps every index within 0..TMAX-1.
  return color(tai2sen[constrain2(r/dd,0,TMAX-1)],tai2sen[constrain2(g/dd,0,TMAX-1)],tai2sen[constrain2(b/dd,0,TMAX-1)]);
}




int kernel[] = new int[7*7];

/**
 * 5x5 version of cnvtai with the weights in a 25-element array indexed w[j*5+i], where i is the
 * column offset plus 2 and j the row offset plus 2. The centre pixel is added once before the loop
 * with w[12] and again inside it at i=j=2, so its effective weight is 2*w[12].
 */
public int cnvtai5(PImage img  , int pos,int[] w , int divi) {

  int w2=pos%img.width;
  int h2=PApplet.parseInt(pos/img.width);

  int t  , c = img.pixels[pos];
  int r,g,b;
  int dd;

  r = sen2tai[intc(red   (c) )]*w[12];
  g = sen2tai[intc(green (c) )]*w[12];
  b = sen2tai[intc(blue  (c) )]*w[12];


  dd=w[12];
  int off=0,offy=0;
  if(w2==0 ){
    off+=2;
  }
  if(w2==img.width-1 ){
    off-=2;
  }
  if(h2==0 ){
    offy+=img.width*2;
  }
  if(h2==img.height-1 ){
    offy-=img.width*2;
  }
  off+=offy;



 for(int i=0;i<5;i++){
   for(int j=0;j<5;j++){
     int a=i-2;
     int b2=j-2;
     
     int x2=pos%img.width;
     int y2=pos/img.width;
     // mirror offsets that fall outside the image
     if(x2+a<0){
       a=abs(a);
     }
         if( y2+b2<0){
       b2=abs(b2);
     }     
           if( x2+a>=img.width){
       a=abs(a)*-1;
     }
           if( y2+b2>=img.height){
       b2=abs(b2)*-1;
     }   
     
     int pos2=pos+(b2*img.width+a);
     if(pos2>=90000)println("ii="+pos2);
     t=img.pixels[pos2];
        r+=(sen2tai[intc(red(t)  )]*w[j*5+i]);
        g+=(sen2tai[intc(green(t))]*w[j*5+i] );
        b+=(sen2tai[intc(blue(t) )]*w[j*5+i]);
        dd+=w[j*5+i];    
    }
   }


  if(h2==img.height-1&&w2==0)println("dd="+dd);
  return color(tai2sen[constrain2(r/dd,0,TMAX-1)],tai2sen[constrain2(g/dd,0,TMAX-1)],tai2sen[constrain2(b/dd,0,TMAX-1)]);

}

/**
 * Truncates a float channel value and clamps it to 0..255 so it can index sen2tai.
 */
public int intc(float r){
  return constrain2(PApplet.parseInt(r),0,255);
}

/**
 * Scratch slots shared by effect() through put/get; slots 9, 10, 5, 0, 1, 3, 11 and 13 act as
 * named intermediates and are overwritten for every channel of every pixel.
 */
float[] vals=new float[100];

/**
 * Stores val in slot n and returns it, so a store can sit inside an expression.
 */
public float put(float val,int n){
  vals[n]=val;
  return val;
}
public float get(int n){
  return vals[n];
}

/**
 * Snapshot of the eight slider values taken at the start of effect(); ctl(n) reads from it.
 */
int[] ctls=new int[64];

public int ctl(int n){
  return ctls[n];
}

/**
 * Linear blend: c equal to range gives a, c equal to 0 gives b. mix(200,100,64,255) = 200*64/255 +
 * 100*191/255, about 125.1.
 */
public float mix(float a,float b,float c,float range){
  return (a*c/range+b*(range-c)/range);

}
/**
 * Maps control n from 0..255 onto r..ampl; with ctl(3)=137, val(3,0,20) is about 10.75.
 */
public float val(int n,float r,float ampl){
  return map(ctl(n),0,255,r,ampl);

}

/**
 * Uses integer arithmetic throughout, so (x-a)/(b-a) truncates; mapi(128,0,255,0,100) returns 0
 * because 128/255 is 0.
 */
public int mapi(int x,int a,int b , int c,int d){
  return c+((d-c)*((x-a)/(b-a)));
}

/**
 * Branch-free absolute value: mask is -1 for negative numbers and 0 otherwise. For -5, -5^-1 is 4
 * and 4-(-1) is 5; Integer.MIN_VALUE stays negative.
 */
public int fastabs(int num){
  int mask = num>>31;
  return (num^mask)-mask;
}

/**
 * Integer clamp to [mi, ma], used for table indices.
 */
public int constrain2(int i,int mi,int ma){
  if(i<mi)i=mi;
  if(i>ma)i=ma;
  return i;
}



/**
 * Writes the toy-camera effect of src into dst pixel by pixel. Each channel passes through a
 * radius-dependent blur blend, darkening, a vignette or dodge mix, noise, an overlay-style
 * contrast step, a tone curve taken from xp and an optional screen-blended cover. Callers pass a
 * dst with the same width and height as src, because pixel i of src becomes pixel i of dst. The
 * method returns without work if either image is null.
 */
public void effect(PImage src,PImage dst){

  if(src == null||dst==null)return;
  int weights[]={
    1,2,2,2,1,
    2,2,2,2,2,
    2,2,2,2,2,
    2,2,2,2,2,
    1,2,2,2,1,
  };


  // Slider values are read once per call, not once per pixel inside the loop.
  ctls[0]=PApplet.parseInt(controlP5.controller("slider_ctl0").value());
  ctls[1]=PApplet.parseInt(controlP5.controller("slider_ctl1").value());
  ctls[2]=PApplet.parseInt(controlP5.controller("slider_ctl2").value());
  ctls[3]=PApplet.parseInt(controlP5.controller("slider_ctl3").value());
  ctls[4]=PApplet.parseInt(controlP5.controller("slider_ctl4").value());
  ctls[5]=PApplet.parseInt(controlP5.controller("slider_ctl5").value());
  ctls[6]=PApplet.parseInt(controlP5.controller("slider_ctl6").value());
  ctls[7]=PApplet.parseInt(controlP5.controller("slider_ctl7").value());




  long time=System.currentTimeMillis();

  int pp;
  // Process type 0..4; each type owns three consecutive 256-entry rows of xp.pixels.
  pp=round(controlP5.controller("radio").value());

  // Stays a blank image unless the cover is enabled; when enabled, one tile of futaall.jpg is
  // scaled to the output size and later screen-blended onto every channel.
  PImage  futaimg=new PImage(dst.width,dst.height);
  if(futamode==1){
    futa=loadImage("futaall.jpg");
    BufferedImage futabufi=new BufferedImage(dst.width, dst.height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = futabufi.createGraphics();
    BufferedImage img2=new BufferedImage(futa.width ,futa.height,BufferedImage.TYPE_INT_ARGB);
    img2.setRGB(0, 0,futa.width ,futa.height, futa.pixels, 0,futa.width );
    AffineTransform  at = new AffineTransform();

    HashMap hints = new HashMap();
    hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    hints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
    hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
    // HashMap keeps one value per key, so the later KEY_ANTIALIASING entry replaces this one.
    hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY );
    hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // In the following drawImage, with futatype 1, futadir 1 and futarot 0 the source rectangle
    // runs x 200..400 and y 200..0; because the source y corners are swapped, the tile is drawn
    // flipped vertically.
    g2.setRenderingHints(hints);
    // pick one 200x200 cover tile, flipped by futadir and shifted by futarot
    g2.drawImage(img2,0,0,dst.width,dst.height,200*futatype+0+round(futadir/4.0f)*200,0+(futadir%2)*200+futarot*200,200*futatype+200-round(futadir/4.0f)*200,200-(futadir%2)*200+futarot*200,null);


    g2.dispose(); 

    futaimg = new PImage(futabufi);
  }
  // loadPixels on futaimg, dst and xp fills their pixels arrays before the loop indexes them
  // directly.
  futaimg.loadPixels();

  dst.loadPixels();


  xp.loadPixels();

  float MX;
  int dx,dy;

  float m;
  float mm=0,m2=0,m3=0,n=0;

  // Half the diagonal, the distance from the centre to a corner; for a 300x200 image it is about
  // 180.3.
  MX=sqrt(sq(dst.width)+sq(dst.height))/2;
  int sz=dst.width*dst.height;
  print("M="+MX);


  for(int i=0;i<sz;i++){

    // The title shows progress every 10000 pixels; at i=50000 of 90000 it reads 55%.
    if(i%10000==0){
      frame.setTitle(title+" processing "+PApplet.parseInt((i/(sz+0.0f))*100) +"%");
    }
    else if(i==sz-1){
      frame.setTitle(title+" "+ filename);
    }
   int srcpixel=src.pixels[i];
    int srcred=PApplet.parseInt(red(srcpixel));
    int srcgreen=PApplet.parseInt(green(srcpixel));
    int srcblue=PApplet.parseInt(blue(srcpixel));
    dx=i  %src.width;
    dy=PApplet.parseInt(floor(i/src.width ));
    // mm is this pixel's distance from the image centre and drives the blur blend, the darkening
    // and the vignette.
    mm=sqrt(sq(dx-src.width/2.0f)+sq(dy-src.height/2.0f)  );

    int blurred=srcpixel;

    // Radius of the untouched centre: slider 0 maps 0..255 onto 0..MX, so ctl0=63 with MX=180.3
    // gives about 44.5.
    float _br=val(0,0,MX);
 
     // Blur slider 20 or below uses no blur, 21..119 uses the linear 3x3 average and 120 or above
     // uses the log-domain average that favours highlights.
     if(ctl(2)<=20)
      {
        blurred=srcpixel;
      }
      else if(ctl(2)>20&&ctl(2)<120)
      {
        blurred=cnv(src,i,1,2,1,2,2,2,1,2,1,14);
      }
      else
      {
        blurred=cnvtai(src,i,1,2,1,2,2,2,1,2,1,14);
      }

      // Slot 9 holds the channel, equal to the sharp source inside the radius and fading linearly
      // toward the blurred value, reached at the corner.
      put(
      (ctl(2)==0)?srcred:(
          (mm>_br)?
                    map(mm,_br,MX, srcred  , red(blurred)):
                    srcred   ),9);

 // Darkening grows from 0 at the radius to ctl1/6 at the corner; integer division makes ctl1=73
 // give at most 12.
 m2=(mm>_br)?
                    constrain(map(mm,_br,MX,0, (ctl(1)/6)),0,(ctl(1)/6)):
                    0;
 
     put((get(9))-m2,9);

     // Slot 10 is the base value, slot 5 a brightened copy (doubled, capped at 255) and slot 0 a
     // darkened one (2v-255, floored at 0); v=100 gives 200 and 0, v=200 gives 255 and 145.
     put(get(9),10);
     put((get(10)+get(10)>255)?255:(get(10)+get(10)),5);
     put((get(10)+get(10)<255)?0:get(10)*2.0f-255,0);
    
        //vig
    m=map(mm,_br,MX,0,100.0f*255.0f)  ;put(m,1);
    m2=map(get(1),0,100.0f*255.0f,0,255)  ;
    put(m2,2);
    m3=(get(1)*get(1))/(100.0f*255.0f);
    put(m3,3);
 // Outside the radius the value moves toward the darkened slot 0 by up to ctl1; at the corner with
 // ctl1=73 it takes 73/255 of the darkened value. Inside, it moves toward the brightened slot 5,
 // most strongly at the centre: with _br=44.5, MX=180.3 and ctl4=129, the weight at mm=0 is about
 // 32 of 255.
 m3=mm>_br?mix(get(0),get(10),
                map(get(3),0,100.0f*255.0f,0,ctl(1)),
                255
                ):mix(get(5),get(10),
                map((_br-mm)*(_br-mm)/MX,0,_br,0,ctl(4)),255  )
  ;

  put(m3,11);
  

   int ng=3;
   // Each channel draws its own random value between 0 and val(3,0,20), so the noise is coloured
   // and only adds brightness.
   n=get(11)+random(val(ng,0,20)); //add noise
  put(n,13);

  ng=13;
  // Values under 128 take the multiply branch and others the screen branch, with a factor of
  // 64..192 derived from the value itself; the contrast slider ctl6 blends this result with the
  // unchanged value. v=64 gives 96 as the factor and about 48 at full contrast.
  n=
  mix(
         (get(ng)<128)?
             2*map(get(ng),0,255,64,192)*get(ng)/255: 
             255-2*(255-map(get(ng),0,255,64,192))*(255-get(ng))/255,
           get(ng),ctl(6),255) ;

  int rcol=PApplet.parseInt(n);
  
  // tone curve lookup in xp: 3*256 entries (r,g,b) per process type
rcol=PApplet.parseInt(mix(
      red(xp.pixels[constrain(rcol,0,255)+(0)*256+pp*256*3]),
      rcol,
            ctl(7),255)
   );


  // Screen blend: f + c - f*c/255, so a cover value of 100 over a channel of 100 gives 160.
  if(futamode==1)  rcol=PApplet.parseInt(red(futaimg.pixels[i])      
      +rcol-(red(futaimg.pixels[i])*rcol)/255.0f);


    put(
      (ctl(2)==0)?srcgreen:(
          (mm>_br)?
                    map(mm,_br,MX, srcgreen  , green(blurred)):
                    srcgreen   ), 9);
        m2=(mm>_br)?
                    constrain(map(mm,_br,MX,0, (ctl(1)/6)),0,(ctl(1)/6)):
                    0;
 
     put((get(9))-m2,9);
     // The colour slider adds ctl5/12 to green here and subtracts ctl5/4 from blue below, using
     // integer division; ctl5=-30 lowers green by 2 and raises blue by 7.
     put(get(9)+ctl(5)/12,10);
     put((get(10)+get(10)>255)?255:(get(10)+get(10)),5);
     put((get(10)+get(10)<255)?0:get(10)*2.0f-255,0);


 
  m3=mm>_br?mix(get(0),get(10),
                map(get(3),0,100*255.0f,0,ctl(1)),
                255
                ):mix(get(5),get(10),
                map((_br-mm)*(_br-mm)/MX,0,_br,0,ctl(4)),255  )
  ;
   put(m3,11);
   
   ng=3;
  n=get(11)+random(val(ng,0,20)); //add noise

put(n,13);
  ng=13;
 
 n=
  mix(
         (get(ng)<128)?
             2*map(get(ng),0,255,64,192)*get(ng)/255: 
             255-2*(255-map(get(ng),0,255,64,192))*(255-get(ng))/255,
           get(ng),ctl(6),255) ;

  int gcol=PApplet.parseInt(n);

  gcol=PApplet.parseInt(mix(
      green(xp.pixels[constrain(gcol,0,255)+256+(0)*256+pp*256*3]),
      gcol,
            ctl(7),255)
   );

  if(futamode==1)  gcol=PApplet.parseInt(green(futaimg.pixels[i])
      +gcol-(green(futaimg.pixels[i])*gcol)/255.0f);


 put(
      (ctl(2)==0)?srcblue:(
          (mm>_br)?
                    map(mm,_br,MX, srcblue  , blue(blurred)):
                    srcblue   ), 9);
 m2=(mm>_br)?
                    constrain(map(mm,_br,MX,0, (ctl(1)/6)),0,(ctl(1)/6)):
                    0;
 
     put((get(9))-m2,9);


    put(get(9)-ctl(5)/4,10);
   put((get(10)+get(10)>255)? 255:(get(10)+get(10)),5);
    put((get(10)+get(10)<255)?0:get(10)*2.0f-255,0);
    

     m3=mm>_br?mix(get(0),(get(10)),
                map(get(3),0,100*255.0f,0,ctl(1)),
                255
                ):mix(get(5),(get(10)),
                map((_br-mm)*(_br-mm)/MX,0,_br,0,ctl(4)),255  )
  ;

   put(m3,11);
  ng=3;

   n=get(11)+random(val(ng,0,20)); //add noise

   put(n,13);

 ng=13;
 n=
  mix(
         (get(ng)<128)?
             2*map(get(ng),0,255,64,192)*get(ng)/255: 
             255-2*(255-map(get(ng),0,255,64,192))*(255-get(ng))/255,
           get(ng),ctl(6),255) ;

  int bcol=PApplet.parseInt(n);

   bcol=PApplet.parseInt(mix(
      blue(xp.pixels[constrain(bcol,0,255)+256+256+(0)*256+pp*256*3]),
      bcol,
            ctl(7),255)
   );

  if(futamode==1)  bcol=PApplet.parseInt(blue(futaimg.pixels[i])+
      bcol-(blue(futaimg.pixels[i])*bcol)/255.0f);
  // color() clamps each channel to the colour range, so values pushed beyond it by the dodge or
  // noise steps saturate.
  dst.pixels[i]=color(rcol,gcol,bcol);

  }

  println("time="+(System.currentTimeMillis()-time));

  // unregistered: overlay the demo mark on large output
  if(regist==0&&max(dst.width,dst.height)>previewsize){
    demo.loadPixels();

    // The mark is placed at |dst size - demo size|, which puts it against the bottom-right corner
    // when dst is larger; a 1000x800 result with a 200x100 mark starts at (800,700).
    int dx3=fastabs(dst.width- demo.width);
    int dy3=fastabs(dst.height- demo.height);
    for(int i=0;i<demo.width;i++){
      for(int j=0;j<demo.height;j++){
        int ii=i+dx3, jj=j+dy3;
        int tt=demo.pixels[i+j*demo.width];
        int tt2=dst.pixels[ii+(jj)*dst.width];
        if(i==0&j==0)println("alpha="+alpha(tt));
        // Half of the mark's red channel is added to all three channels, brightening the covered
        // pixels toward white.
        dst.pixels[ii+(jj)*dst.width]=color(red(tt2)+(red(tt)/2.0f)  ,  green(tt2)+red(tt)/2.0f  , blue(tt2)+red(tt)/2.0f); 
      }
    }
  }
 

  float dr=0;
  int backcol=color(0,0,0);
  if(dr>0){
    for(int i=0;i<dr   ;i++){
      for(int j=0;j<dr ;j++){
        float rr=constrain((sqrt(sq(dr-i)+sq(dr-j) )-dr)*256.0f,0,255);
      if( sqrt(sq(dr-i)+sq(dr-j)  )>dr)
        {

          int tmp=dst.pixels[i+j*dst.width];
          dst.pixels[i+j*dst.width]=color( mix(  red(backcol),red(tmp),    rr  ,255),mix(  green(backcol),green(tmp),  rr  ,255),mix(  blue(backcol),blue(tmp),  rr  ,255));
          tmp=dst.pixels[(dst.width-1-i)+(j)*dst.width];
          dst.pixels[(dst.width-1-i)+(j)*dst.width]=color( mix(  red(backcol),red(tmp),    rr   ,255),mix(  green(backcol),green(tmp),  rr   ,255),mix(  blue(backcol),blue(tmp),  rr   ,255));  
          tmp=dst.pixels[(i)+(PApplet.parseInt(dst.height-j-1))*dst.width];
          dst.pixels[(i)+(PApplet.parseInt(dst.height-j-1))*dst.width]=color(mix(  red(backcol),red(tmp),    rr  ,255),mix(  green(backcol), green(tmp),  rr  ,255),mix(  blue(backcol),blue(tmp),  rr  ,255));
          tmp=dst.pixels[(dst.width -i-1)+(PApplet.parseInt(dst.height-j-1))*dst.width];
          dst.pixels[(dst.width -i-1)+(PApplet.parseInt(dst.height-j-1))*dst.width]=color(mix(  red(backcol),red(tmp),rr  ,255),mix(  green(backcol),green(tmp), rr  ,255),mix(  blue(backcol),blue(tmp), rr  ,255));
        }
      }
    }

  }

  // Pushes the edited pixels array back into dst so later drawing and saving see it.
  dst.updatePixels();


}




/**
 * Repaints the whole window: the dark preview box, the drop hint centred in it, then the effected
 * or source preview centred over the hint, and the logo below.
 */
public void draw() {
  background(30);

 fill(30);
  stroke(50);

  

  rect(30,60,previewsize+1,previewsize+1);
    fill(188);
  image(drop,30+((previewsize-drop.width)/2) ,60+ ((previewsize-drop.height)/2));
   
textAlign(LEFT);
  
   
  // Until both preview images exist, only the drop hint is visible.
  if (previeweffimg != null  && previewsrcimg != null) {

   if(controlP5.controller("preview").value()>0) {

    // In pola mode the picture sits at a fixed offset and the 246x300 frame is drawn over it.
    if(polamode==1){


      image(previeweffimg,30+(previewsize-246)/2+13 +1,15+60);
      image(polaframe,30+(previewsize-246)/2 +1,61 ,246,300);
    }
    else{
      image(previeweffimg,30+ (previewsize-previeweffimg.width)/2  +1 ,61+ (previewsize-previeweffimg.height)/2 );
    }

  }
  else {
    if(polamode==1){
      image(previewsrcimg,30+(previewsize-246)/2+13  +1 ,15+60);
      image(polaframe,30+(previewsize-246)/2 +1,61,246,300);     
    }
    else{
      // Centres on previeweffimg's size, which equals previewsrcimg's because the effected preview
      // is created with the source preview's dimensions.
      image(previewsrcimg,30+ (previewsize-previeweffimg.width)/2 +   1    ,61+ (previewsize-previeweffimg.height)/2 );
    }

  }
  }
  image(logo,30,60+previewsize+60);
}


/**
 * Receives tab events because of activateEvent in setup; the check picks out the main tab and
 * stores the settings when it is selected.
 */
public void controlEvent(ControlEvent theEvent) {
  if(theEvent.isTab()&&theEvent.tab().name()=="default"){
    store();
  }
}

/**
 * Asks for an output path if needed, sizes the image by the resize settings, runs effect at that
 * size, and writes a PNG or JPEG next to the chosen path with an _effected suffix.
 */
public void savefile(float val) {
  if(loaded==0) return;
  if(srcimg == null) return;
  // keyCode keeps the last key pressed, so holding Shift when clicking forces the dialog even when
  // a path is already known.
  if(filename == ""||keyCode == SHIFT  ) {
    FileDialog fd = new FileDialog(frame, "save image ...", FileDialog.SAVE);
    fd.setVisible(true);
    String directory = fd.getDirectory();
    String fileName = fd.getFile();
    selectedFile = (fileName == null) ? null : new File(directory, fileName);
    // A cancelled dialog gives a null file name, so filename becomes empty and the save stops.
    filename = (selectedFile == null) ? "" : selectedFile.getAbsolutePath();

    if(filename == "") return;
  }

  int bosaw=srcimg.width;
  int  bosah=srcimg.height;

  // A non-numeric max size becomes 0, which disables resizing below.
  int maxsize=0;
  try{
    maxsize=Integer.parseInt(editmaxsize.getText() );
  }
  catch(Exception e){
    maxsize=0;
  }
  if(controlP5.controller("resize").value()>0&&maxsize>0){
    // Scales the longest side to maxsize: 3000x2000 with maxsize 500 gives sc=0.1667 and 500x333;
    // sc of 1 or more keeps the original size, so images are not enlarged.
    float sc=maxsize/(  max(srcimg.width,srcimg.height)  +0.0f   );
    println("max="+maxsize+" r= "+sc);
    bosaw=round(srcimg.width *sc);
    bosah=round(srcimg.height*sc);
    if(sc>=1){
        bosaw=srcimg.width ;
        bosah=srcimg.height; 
    }
  }



  PImage bosasrc=new PImage(bosaw,bosah);

  bosasrc.copy(srcimg,0,0,srcimg.width,srcimg.height,0,0,bosasrc.width,bosasrc.height);
  frame.setTitle(title+ "scaling ...");

  // Copies the source pixels into a BufferedImage so getScaledInstance can produce an
  // area-averaged downscale, which replaces the quick PImage.copy result when resizing.
  BufferedImage bufi=new BufferedImage(srcimg.width ,srcimg.height ,BufferedImage.TYPE_INT_ARGB);
  Graphics2D g2 = bufi.createGraphics();
  srcimg.loadPixels();
  bufi.setRGB(0, 0,srcimg.width ,srcimg.height, srcimg.pixels, 0,srcimg.width );
  g2.dispose(); 

  if(controlP5.controller("resize").value()>0&&maxsize>0){
      bosasrc=new PImage(bufi.getScaledInstance(bosaw,bosah,java.awt.Image.SCALE_AREA_AVERAGING));
  }

  PImage tmpdst=new PImage(bosasrc.width,bosasrc.height);
  int xx=0,yy=0;

  PImage polatmp;

  if(polamode==1){
     int pw=435,ph=449;
    float sc;     
    sc=(pw+0.0f)/ph  ;
        // Centre-crops the source to the frame's 435:449 aspect; a 4000x3000 source is wider, so
        // the crop is 2906x3000 starting 547 pixels in from the left.
        if(srcimg.width/(srcimg.height+0.0f)>(sc)){
      yy=srcimg.height;
      xx=round(srcimg.height*(sc));
    }
    else{
      xx=srcimg.width;
      yy=round(srcimg.width*(1/sc));
    }
    
    polatmp=new PImage(pw,ph); 
    polatmp.copy(srcimg,round((srcimg.width-xx)/2.0f),round((srcimg.height-yy)/2.0f),xx,yy,0,0,pw,ph);    
    PImage inti=new PImage(polatmp.width,polatmp.height);
    PGraphics pp = createGraphics(polaframe.width, polaframe.height, P2D);

    pp.beginDraw();    
    pp.image(inti,26,28);
    if(regist==0){
     polaframe=loadImage("polaframedemo.png");
    }
     pp.image(polaframe,0,0);
    if(regist==0){
     polaframe=loadImage("polaframe2.png");
    }

    pp.endDraw();

    pp.get(0,0,polaframe.width, polaframe.height );  
    
    int resizew=600;
    try{
      resizew=Integer.parseInt(editmaxsize.getText() );
    }
    catch(Exception e){
       resizew=600;
    }
    if(controlP5.controller("resize").value()==0){
       resizew=600;
    }
    
     // The max size is used as the frame height, clamped to 32..1270, and the width follows the
     // 1040:1270 ratio; 600 gives a 491x600 frame.
     resizew=constrain(resizew,32,1270);
    int wh=resizew;
    int ww=round(wh/1270.0f*1040);
    if(resizew>wh){
      wh=1270; ww=1040;
    }
    // frame layout is defined for a 1040x1270 frame
    float s=wh/1270.0f;
    // Picture window placement for the full-size frame, scaled by s; at height 600 (s about 0.472)
    // the window is 436x452 at (26,26).
    int pich=round(956*s);
    int picw=round(922*s);
    int sx=round(54*s);
    int sy=round(56*s);
    
    
   PImage bosasrc2=new PImage(picw,pich);
   
   
float sc2;
    // sc2 is source pixels per window pixel along the limiting side; a 4000x3000 source gives sc2
    // = 3000/452, about 6.64, and scales to about 603x452.
    if(srcimg.width/(srcimg.height+0.0f)>(sc)){
      yy=srcimg.height;
      xx=round(srcimg.height*(sc));
      sc2=(srcimg.height )/(pich+0.0f);
     
    }
    else{
      xx=srcimg.width;
      yy=round(srcimg.width*(1/sc));
      sc2=(srcimg.width)/(picw+0.0f);
    } 
    
    bosasrc2.copy(srcimg,round((srcimg.width-xx)/2.0f),round((srcimg.height-yy)/2.0f),xx,yy,0,0,picw,pich);
    
    BufferedImage bufi2=new BufferedImage(srcimg.width ,srcimg.height ,BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2s = bufi2.createGraphics();
    srcimg.loadPixels();
    bufi2.setRGB(0, 0,srcimg.width ,srcimg.height, srcimg.pixels, 0,srcimg.width );
    g2s.dispose();
  
   bosasrc2=new PImage(bufi2.getScaledInstance(round(srcimg.width/sc2),round(srcimg.height/sc2),java.awt.Image.SCALE_AREA_AVERAGING));
   
    PGraphics pp2 = createGraphics(picw, pich , P2D);
    // The scaled image is drawn centred on a window-sized canvas, so the part that overhangs the
    // window is cut off by the get().
    pp2.image(bosasrc2,(picw-bosasrc2.width)/2,(pich-bosasrc2.height)/2);
    PImage tmpplane=pp2.get(0,0,picw,pich);
    PImage tmpplaneeff=new PImage(tmpplane.width,tmpplane.height);
   
    // The effect runs on the window-sized picture, so the vignette is centred on the visible
    // photo.
    effect(tmpplane,tmpplaneeff);

    if(regist==0){
    polaframe=loadImage("polaframe1040demo.png");
    }
    else{
    polaframe=loadImage("polaframe1040.png");
    
    }
    
    BufferedImage bufi3=new BufferedImage(polaframe.width ,polaframe.height ,BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = bufi3.createGraphics();
    // Marking the frame ARGB keeps its transparency through setRGB and the scaling, so the picture
    // shows through the window when the frame is drawn on top.
    polaframe.format=ARGB;
    polaframe.loadPixels();
    bufi3.setRGB(0, 0,polaframe.width ,polaframe.height, polaframe.pixels, 0,polaframe.width );
    g2d.dispose();
    polaframe=new PImage(bufi3.getScaledInstance(ww,wh,java.awt.Image.SCALE_AREA_AVERAGING));
    polaframe.format=ARGB;
    
    PGraphics pppp = createGraphics(ww, wh, P2D);
    pppp.beginDraw();  
    
    pppp.image(tmpplaneeff,sx,sy);
    pppp.image(polaframe,0,0);
    
    pppp.endDraw();
    tmpdst=pppp.get(0,0,ww,wh);

    // Restores the small preview frame that draw() expects.
    polaframe=loadImage("polaframe2.png");
  }
  else{
    println("effectstart");

      // Uses the resized copy only when resizing actually changed the size; otherwise the
      // full-resolution source goes through effect.
      if(controlP5.controller("resize").value()>=1&&(!(bosaw==srcimg.width&&bosah==srcimg.height ))){
        effect(bosasrc,tmpdst); 
      }
      else{
        effect(srcimg,tmpdst); 
      }
    println("effectend");
  }

   if(  PApplet.parseInt(controlP5.controller("radiojpg").value()) ==1){
    // The existing path, including the source's own extension, gets _effected plus the new
    // extension, and validname numbers it if that file exists.
    savejpg(tmpdst, validname(filename + "_effected",".jpg"));
 }
 else{

    try{ tmpdst.save(validname(filename + "_effected",".png")); }
    catch(RuntimeException e){ frame.setTitle(title+" can not save."); }
 }
  redraw();
}

/**
 * Returns filename plus extension, or the first free variant numbered -001, -002 and so on; if
 * photo.jpg_effected.jpg exists, the next candidate is photo.jpg_effected-001.jpg.
 */
public String validname(String filename,String kakutyousi) {
  String str=filename+kakutyousi;
  int c=0;
  while((new File(str)).exists()) {
    c++;
    DecimalFormat df = new DecimalFormat("000");
    str=filename+"-"+df.format(c)+kakutyousi;
    println(str);
  }
  return str;
}

/**
 * Each slider callback only marks the preview stale; the effect reruns in mouseReleased once the
 * drag ends.
 */
public void slider_ctl0(float n )
{ editing = 1;}
public void slider_ctl1(float n )
{ editing = 1; }
public void slider_ctl2(float n )
{ editing = 1; }
public void slider_ctl3(float n )
{ editing = 1;}
public void slider_ctl4(float n )
{ editing = 1; }
public void slider_ctl5(float n )
{ editing = 1;}
public void slider_ctl6(float n )
{ editing = 1;}
public void slider_ctl7(float n )
{ editing = 1;}
public void radio(int  n )
{ editing = 1;}


/**
 * Only logs the value; draw() reads the toggle state directly.
 */
public void preview(int theValue) {
  println(theValue);

}
boolean isprocessing=false;

/**
 * Redraws on every mouse event because noLoop stops automatic frames.
 */
public void mouseMoved() {
  redraw();
}

public void mousePressed() {
  redraw();
}

/**
 * Reprocesses the preview once per release when any control changed, then clears the flag.
 */
public void mouseReleased() {
  if(editing > 0) {
    effect(previewsrcimg,previeweffimg);
    editing = 0;
  }

  redraw();
}

public void mouseDragged() {
  redraw();
}

public void keyPressed() {
  // Key code 18 applies random settings through preset3 and reprocesses at once.
  if(PApplet.parseInt(key)==18){
    preset3(0);mouseReleased(); 
  }
 if(PApplet.parseInt(key)==6){
   // Key code 6 cycles futadir through 0..3 and picks a random tile column 0..3 and row shift
   // 0..1, then reprocesses.
   futadir++;futadir=futadir%4;
   futatype=round(random(0,3));
   futarot=round(random(0,1));
   editing = 1;
    mouseReleased(); 
 }
  redraw();
}



/**
 * Cover overlay state read by effect(): futamode turns it on, futadir picks the flip, futatype the
 * tile column and futarot the row shift within futaall.jpg.
 */
int futamode=0,futadir=1;
float futawoffset=0;
int futatype=0,futarot=0;

/**
 * Switching frame mode clears all images, because the preview crop differs between modes; the user
 * must drop or paste again, and draw, save and copy do nothing until then. Turning it on also sets
 * the first two sliders to the values the pola presets use.
 */
public void togglepola(int theFlag){
polamode=theFlag;  

    srcimg = null;
    previeweffimg = null;
    previewsrcimg= null;
   if(theFlag==1){
     controlP5.controller("slider_ctl0").setValue(137);
     controlP5.controller("slider_ctl1").setValue(255);     
   }
}
public void togglefuta(int theFlag){
futamode=theFlag;  
// Each time the cover is turned on, a new tile and orientation are chosen; editing=1 makes the
// next mouse release reprocess.
if(theFlag==1){
futadir++;futadir=futadir%4;
futatype=round(random(0,3));
futarot=round(random(0,1));
}
editing = 1;


}

/**
 * Loads a dropped image as the new source, remembers its path for saving, builds the preview and
 * runs the effect on it.
 */
public void dropEvent(DropEvent theEvent) {
  File file;
  if (theEvent.isFile()) {

    println("file path : " + theEvent.file().getAbsolutePath());
    println("is directory ? " + theEvent.file().isDirectory());
  }

  if (theEvent.isImage()) {

    file = theEvent.file();
    srcimg = loadImage( file.getAbsolutePath() );
    filename = file.getAbsolutePath();
    frame.setTitle(title+" "+ filename);

    // Fits the longest side to the preview box; 1200x800 gives a scale of 0.25 and a 300x200
    // preview, and images smaller than the box keep their size.
    float scale = previewsize / max(srcimg.width, srcimg.height);
    println(scale);

    int bosaw,bosah;

    float sc;

    bosaw=round(srcimg.width * scale);
    bosah=round(srcimg.height* scale);
    if(scale>=1){
      bosaw=round(srcimg.width );
      bosah=round(srcimg.height);
    }
        if(polamode==1){
    // Pola mode uses a fixed 217x225 preview, filled by the centre crop computed below.
    bosaw=217;bosah=225;
    }
    // xx and yy are a centre crop at 217:225 aspect and are used only in pola mode.
    float sc2=217/225.0f;
    
    sc=sc2;
    int xx=0,yy=0;
    if(srcimg.width/(srcimg.height+0.0f)>(sc)){
      yy=srcimg.height;
      xx=round(srcimg.height*(sc));
    }
     else{
      xx=srcimg.width;
      yy=round(srcimg.width*(1/sc));
    }  
    previewsrcimg = new PImage(bosaw,bosah);
        if(polamode==1){
        previewsrcimg.copy(srcimg,round((srcimg.width-xx)/2.0f),round((srcimg.height-yy)/2.0f),xx,yy,0,0,bosaw,bosah);
println("polascale="+xx+":"+yy+" src= "+srcimg.width+":"+srcimg.height); 
        }
    else previewsrcimg.copy(srcimg,0,0,srcimg.width,srcimg.height,0,0,bosaw,bosah);      
    previewsrcimg.width=bosaw;
    previewsrcimg.height=bosah;

    // The effected preview must have the same size as the source preview, because effect maps
    // pixel i to pixel i.
    previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);
    effect(previewsrcimg,previeweffimg);

    redraw();
    // The preview was just processed, so no pending edit remains.
    editing = 0;
  }
}

/**
 * Same preview setup as dropEvent but with the clipboard image; clearing filename makes the next
 * save ask for a path.
 */
public void paste() {

  if(loaded==0) return;
     println("paste1111111111111111111111111111111111111111111111111");
  // Returns null when the clipboard has no image flavour or reading it fails, which ends the paste
  // here.
  Image img = getImageFromClipboard(null);
  if(img==null){
 
    frame.setTitle(title+" can not paste." )  ;
    return;  
  }

  srcimg = new PImage(createImage(img.getSource()));
  filename = "";
  frame.setTitle(title);

  float scale = previewsize / max(srcimg.width, srcimg.height);
  println(scale);

    int bosaw,bosah;

float sc;

  bosaw=round(srcimg.width * scale);
  bosah=round(srcimg.height* scale);
  if(scale>=1){
    bosaw=round(srcimg.width );
    bosah=round(srcimg.height);
  }
      if(polamode==1){
  bosaw=217;bosah=225;
  }
  float sc2=217/225.0f;
  
  sc=sc2;
  int xx=0,yy=0;
  if(srcimg.width/(srcimg.height+0.0f)>(sc)){
    yy=srcimg.height;
    xx=round(srcimg.height*(sc));
  }
   else{
    xx=srcimg.width;
    yy=round(srcimg.width*(1/sc));
  }  
  previewsrcimg = new PImage(bosaw,bosah);
      if(polamode==1){
      previewsrcimg.copy(srcimg,round((srcimg.width-xx)/2.0f),round((srcimg.height-yy)/2.0f),xx,yy,0,0,bosaw,bosah);
println("polascale="+xx+":"+yy+" src= "+srcimg.width+":"+srcimg.height); 
      }
  else previewsrcimg.copy(srcimg,0,0,srcimg.width,srcimg.height,0,0,bosaw,bosah);      
  previewsrcimg.width=bosaw;
  previewsrcimg.height=bosah;
  
  previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);
  effect(previewsrcimg,previeweffimg);
  
  redraw();
  editing = 0;
}


/**
 * Builds the same result as savefile and places it on the system clipboard; outside pola mode the
 * full-resolution source is processed without resizing.
 */
public void copy() {
  if(loaded==0) return;
  if(srcimg==null){
    frame.setTitle(title+" can not copy. image is empty."  );
    return;
  }
  
  frame.setTitle( title+"coping..."  );
  Image img;
  PImage tmpdst;
    float sc,aspect;
    int xx,yy;
  
  if(polamode==1){
    int pw=435,ph=449;
    
    PImage polatmp;
    aspect=srcimg.width/(srcimg.height+0.0f);
    sc=(pw+0.0f)/ph  ;
    if(aspect>(sc)){
      yy=srcimg.height;
      xx=round(srcimg.height*(sc));
    }
     else{
      xx=srcimg.width;
      yy=round(srcimg.width*(1/sc));
    }

    polatmp=new PImage(pw,ph); 
    polatmp.copy(srcimg,round((srcimg.width-xx)/2.0f),round((srcimg.height-yy)/2.0f),xx,yy,0,0,pw,ph);    
  
  
    PImage inti=new PImage(polatmp.width,polatmp.height);
    PGraphics pp = createGraphics(polaframe.width, polaframe.height, P2D);
    
    if(regist==0){
    polaframe=loadImage("polaframedemo.png");
    }
    pp.beginDraw();
    
    pp.image(inti,26,28);
    pp.image(polaframe,0,0);
    pp.endDraw();

    pp.get(0,0,polaframe.width, polaframe.height );  
    
    if(regist==0){
     polaframe=loadImage("polaframe2.png"); 
    }
    int resizew=600;
    try{
      resizew=Integer.parseInt(editmaxsize.getText() );
    }
    catch(Exception e){
       resizew=600;
    }
    if(controlP5.controller("resize").value()==0){
       resizew=600;
    }
    
     resizew=constrain(resizew,32,1270);
    int wh=resizew;
    int ww=round(wh/1270.0f*1040);
    if(resizew>wh){
      wh=1270; ww=1040;
    }
    // frame layout is defined for a 1040x1270 frame
    float s=wh/1270.0f;
    int pich=round(956*s);
    int picw=round(922*s);
    int sx=round(54*s);
    int sy=round(56*s);
    
    
   PImage bosasrc2=new PImage(picw,pich);
   float sc2;
    // Same scaling rule as in savefile: the scaled picture covers the window along its limiting
    // side and is centred and cropped.
    if(srcimg.width/(srcimg.height+0.0f)>(sc)){
      sc2=(srcimg.height )/(pich+0.0f);
    }
    else{
      sc2=(srcimg.width)/(picw+0.0f);
    } 
    
    BufferedImage bufi2=new BufferedImage(srcimg.width ,srcimg.height ,BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2s = bufi2.createGraphics();
    srcimg.loadPixels();
    bufi2.setRGB(0, 0,srcimg.width ,srcimg.height, srcimg.pixels, 0,srcimg.width );
    g2s.dispose();
  
   bosasrc2=new PImage(bufi2.getScaledInstance(round(srcimg.width/sc2),round(srcimg.height/sc2),java.awt.Image.SCALE_AREA_AVERAGING));
   
    PGraphics pp2 = createGraphics(picw, pich , P2D);
    pp2.image(bosasrc2,(picw-bosasrc2.width)/2,(pich-bosasrc2.height)/2);
    PImage tmpplane=pp2.get(0,0,picw,pich);
    PImage tmpplaneeff=new PImage(tmpplane.width,tmpplane.height);
   
    effect(tmpplane,tmpplaneeff);

    if(regist==0){
    polaframe=loadImage("polaframe1040demo.png");
    }
    else{
    polaframe=loadImage("polaframe1040.png"); 
    }
    
    BufferedImage bufi3=new BufferedImage(polaframe.width ,polaframe.height ,BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = bufi3.createGraphics();
    polaframe.loadPixels();
    bufi3.setRGB(0, 0,polaframe.width ,polaframe.height, polaframe.pixels, 0,polaframe.width );
    g2d.dispose();
    polaframe=new PImage(bufi3.getScaledInstance(ww,wh,java.awt.Image.SCALE_AREA_AVERAGING));
    polaframe.format=ARGB;
    
    // This path composites the frame with the JAVA2D renderer and smoothing, unlike savefile,
    // which uses P2D.
    PGraphics pppp = createGraphics(ww, wh, JAVA2D);
    
    pppp.smooth();
    pppp.beginDraw();  
    pppp.smooth();
     pppp.image(tmpplaneeff,sx,sy);
    pppp.image(polaframe,0,0);
    
    pppp.endDraw();
    tmpdst=pppp.get(0,0,ww,wh);

    polaframe=loadImage("polaframe2.png");    
  }
  else{
    tmpdst=new PImage(srcimg.width,srcimg.height);
    effect(srcimg,tmpdst );
  }
    
    
    // Copies the ARGB ints into a plain array so MemoryImageSource can build an AWT Image with the
    // default colour model.
    tmpdst.loadPixels();
    int w=tmpdst.width;
    int h=tmpdst.height;
    int[] dst = new int[w * h];
    for (int y = 0; y < h; y++)
    {
        for (int x = 0; x < w; ++x)
        {
        dst[y * w + x ] = tmpdst.pixels[y * w + x]; 
        }
    }
    img = createImage(new MemoryImageSource(w, h, dst, 0, w));
  
  ImageSelection imgSel = new ImageSelection(img);
  
  // The same ImageSelection is the clipboard contents and the owner that receives lostOwnership.
  Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, imgSel);
 
  frame.setTitle(title +" copy complete."  );
  
}

/**
 * Reads an AWT Image from the system clipboard; obj is passed to getContents as the requestor.
 * Returns null when the clipboard is empty, offers no matching flavour, or the read throws.
 */
public static Image getImageFromClipboard(Object obj) {

  Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(obj);
  if (transferable == null) {
    return null;
  }

  DataFlavor[] flavor = transferable.getTransferDataFlavors();
  DataFlavor   df=null;
  int i;
    // Keeps the first offered flavour whose representation class is named java.awt.Image.
    for (i=0; i<flavor.length; i++) { 
    if( flavor[i].getRepresentationClass().getName() == "java.awt.Image"){
      print("typeok");
      df=flavor[i];
      break;
    }
  }
  if(df==null){
    return null;
  }
  try {
    return (Image)(transferable.getTransferData(df));
  } 
  catch (IOException e) {
    e.printStackTrace();
  } 
  catch (UnsupportedFlavorException e) {
    e.printStackTrace();
  }
  return null;
}

/**
 * Clipboard payload offering one flavour, DataFlavor.imageFlavor; requests for any other flavour
 * throw UnsupportedFlavorException.
 */
class ImageSelection  implements Transferable ,ClipboardOwner
{
  Image image=null;
    public ImageSelection(Image image)
    {
        this.image = image;
    }

    /** transferable */
    public Object getTransferData(DataFlavor flavor ) throws UnsupportedFlavorException {
        if (DataFlavor.imageFlavor.equals(flavor)) {
            return image;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
  }

    /** transferable */
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    /** transferable */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }


    /**
     * Drops the image reference once another program takes over the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
      image = null;
    }
}


float[] elements7 = 
{           
  0.00f, 0.10f, 0.10f, 0.10f, 0.10f, 0    , 0
  ,0    ,0    ,0    ,0.10f,0    ,0    ,0
  ,0    ,0    ,0    ,0.10f,0    ,0    ,0
  ,0    ,0.10f,0    ,0.10f,0    ,0.10f,0
  ,0    ,0    ,0    ,0.10f,0    ,0    ,0
  ,0    ,0    ,0    ,0.10f,0    ,0    ,0
  ,0    ,0    ,0.10f,0    ,0    ,0    ,0
};

/**
 * elements5 has 21 non-zero entries, so weights of 1/21 sum to 1.
 */
float unitWeight = 1.0f/21.0f;

float[] elements5 = 
{           
  0.00f, unitWeight,unitWeight,unitWeight, 0
  ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight        
  ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight    
  ,unitWeight, unitWeight, unitWeight, unitWeight, unitWeight
  ,0.00f, unitWeight,unitWeight,unitWeight, 0

};

float[] elements3 = 
{           
  0.00f, unitWeight,unitWeight,unitWeight, 0
  ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight        
  ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight    ,unitWeight    
  ,unitWeight, unitWeight, unitWeight, unitWeight, unitWeight
  ,0.00f, unitWeight,unitWeight,unitWeight, 0



};


/**
 * Length of tai2sen; every index into it is clamped to TMAX-1.
 */
int TMAX=125021;
 float tei=1.0471f;
int sen2tai[]=new int[256];
int tai2sen[]=new int[TMAX];

// lookup tables between 8-bit values and powers of tei
public void maketaitable(){
   // Overrides the initial tei, so the tables use base 1.04: sen2tai runs from 1 at 0 to about
   // 22000 at 255, and entries 0 to 17 all truncate to 1 because 1.04 to the 17th is about 1.95.
   tei=1.04f;
  for(int i=0;i<256;i++){
    sen2tai[i]=PApplet.parseInt(pow(tei,i));
  }
  for(int i=0;i<TMAX;i++){
    // tai2sen is the inverse lookup, floor(log base 1.04 of i), so tai2sen[sen2tai[v]] returns
    // about v.
    tai2sen[i]=PApplet.parseInt(lognn(i,tei));
  }
}

/**
 * Change-of-base logarithm: log base tei of a.
 */
public float lognn(float a,float tei){
  return log(a)/log(tei);
}



/**
 * Each preset sets all eight sliders and the process type, then sets editing so the mouse release
 * that chose the item reprocesses the preview.
 */
public void preset1(int val) {
  controlP5.controller("slider_ctl0").setValue(63);
  controlP5.controller("slider_ctl1").setValue(73);
  controlP5.controller("slider_ctl2").setValue(34);
  controlP5.controller("slider_ctl3").setValue(137);
  controlP5.controller("slider_ctl4").setValue(129);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(0);
  controlP5.controller("slider_ctl7").setValue(230);
    controlP5.controller("radio").setValue(1);
  editing = 1;

}

public void preset2(int val) {
  controlP5.controller("slider_ctl0").setValue(153);
  controlP5.controller("slider_ctl1").setValue(209);
  controlP5.controller("slider_ctl2").setValue(34);
  controlP5.controller("slider_ctl3").setValue(107);
  controlP5.controller("slider_ctl4").setValue(140);
  controlP5.controller("slider_ctl5").setValue(-30);
  controlP5.controller("slider_ctl6").setValue(30);
  controlP5.controller("slider_ctl7").setValue(255);
    controlP5.controller("radio").setValue(1);
  editing = 1;

}

/**
 * Random settings: the colour slider stays within -60..60, the tone-curve mix within 128..255 and
 * the process type within 0..4.
 */
public void preset3(int val) {
  controlP5.controller("slider_ctl0").setValue(random(0,255));
  controlP5.controller("slider_ctl1").setValue(random(0,255));
  controlP5.controller("slider_ctl2").setValue(random(0,255));
  controlP5.controller("slider_ctl3").setValue(random(0,255));
  controlP5.controller("slider_ctl4").setValue(random(0,255));
  controlP5.controller("slider_ctl5").setValue(random(-60,60));
  controlP5.controller("slider_ctl6").setValue(random(0,255));
  controlP5.controller("slider_ctl7").setValue(random(128,255));
  controlP5.controller("radio").setValue(round(random(0,4)));
  editing = 1;

}
 
public void preset4(int val) {
  controlP5.controller("slider_ctl0").setValue(104);
  controlP5.controller("slider_ctl1").setValue(34);
  controlP5.controller("slider_ctl2").setValue(26);
  controlP5.controller("slider_ctl3").setValue(152);
  controlP5.controller("slider_ctl4").setValue(177);
  controlP5.controller("slider_ctl5").setValue(-6);
  controlP5.controller("slider_ctl6").setValue(62);
  controlP5.controller("slider_ctl7").setValue(255);
     controlP5.controller("radio").setValue(1);
  editing = 1;

}
 
public void preset5(int val) {
  controlP5.controller("slider_ctl0").setValue(104);
  controlP5.controller("slider_ctl1").setValue(87);
  controlP5.controller("slider_ctl2").setValue(26);
  controlP5.controller("slider_ctl3").setValue(152);
  controlP5.controller("slider_ctl4").setValue(123);
  controlP5.controller("slider_ctl5").setValue(-6);
  controlP5.controller("slider_ctl6").setValue(0);
  controlP5.controller("slider_ctl7").setValue(255);
    controlP5.controller("radio").setValue(0);

  editing = 1;

}
 
public void preset6(int val) {
  controlP5.controller("slider_ctl0").setValue(160);
  controlP5.controller("slider_ctl1").setValue(238);
  controlP5.controller("slider_ctl2").setValue(26);
  controlP5.controller("slider_ctl3").setValue(152);
  controlP5.controller("slider_ctl4").setValue(163);
  controlP5.controller("slider_ctl5").setValue(-17);
  controlP5.controller("slider_ctl6").setValue(131);
  controlP5.controller("slider_ctl7").setValue(174);
    controlP5.controller("radio").setValue(1);
  editing = 1; 

}
 
/**
 * Presets 7 to 9 share most values and differ in process type and contrast.
 */
public void preset7(int val) {
  controlP5.controller("slider_ctl0").setValue(137);
  controlP5.controller("slider_ctl1").setValue(255);
  controlP5.controller("slider_ctl2").setValue(89);
  controlP5.controller("slider_ctl3").setValue(125);
  controlP5.controller("slider_ctl4").setValue(119);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(130);
  controlP5.controller("slider_ctl7").setValue(255);
   controlP5.controller("radio").setValue(0);
  editing = 1;

}


public void preset8(int val) {
  controlP5.controller("slider_ctl0").setValue(137);
  controlP5.controller("slider_ctl1").setValue(255);
  controlP5.controller("slider_ctl2").setValue(89);
  controlP5.controller("slider_ctl3").setValue(125);
  controlP5.controller("slider_ctl4").setValue(119);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(130);
  controlP5.controller("slider_ctl7").setValue(255);
   controlP5.controller("radio").setValue(4);
  editing = 1;

}


public void preset9(int val) {
  controlP5.controller("slider_ctl0").setValue(137);
  controlP5.controller("slider_ctl1").setValue(255);
  controlP5.controller("slider_ctl2").setValue(89);
  controlP5.controller("slider_ctl3").setValue(125);
  controlP5.controller("slider_ctl4").setValue(119);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(50);
  controlP5.controller("slider_ctl7").setValue(255);
   controlP5.controller("radio").setValue(1);
  editing = 1;

}

/**
 * Opens the purchase page in a new browser window through PApplet.link.
 */
public void regist_web() {
   link("http://www.camera-tools.example/toycamera_analogcolor/#buy","_blank");
}
public void help() {
  link("http://www.camera-tools.example/toycamera_analogcolor/","_blank");
}

/**
 * Encodes img as JPEG at quality 0.9 and writes it to the given path; TYPE_INT_RGB drops alpha.
 * Names whose extension is not jpg (compared case-insensitively) produce no file.
 */
public void savejpg( PImage img, String filename ) {
  BufferedImage bufimg = new BufferedImage( img.width, img.height, BufferedImage.TYPE_INT_RGB );
  loadPixels();
  bufimg.setRGB( 0, 0, img.width, img.height, img.pixels, 0, img.width );

  String ext = filename.substring( filename.lastIndexOf('.') + 1 );

  if ( ext.toLowerCase().equals("jpg") ) {
    // jpegとして出力する
    try {
      // Encodes into memory first and writes the bytes to disk afterwards; the finally closes the
      // file even if writing fails.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bufimg);
      param.setQuality( 0.9f, true);
      encoder.setJPEGEncodeParam(param);
      encoder.encode(bufimg);
      File sfile = new File(savePath(filename));
      FileOutputStream output = new FileOutputStream(sfile);
      try{ out.writeTo(output); }
      finally{ output.close(); }
      out.close();
      println("saved "+ filename);

    }
    catch ( FileNotFoundException e ) {
      System.out.println(e);
      frame.setTitle(title+" can not save.");
    }
    catch ( IOException e ) {
      System.out.println(e);
      frame.setTitle(title+" can not save.");
    }
  }
}
  
  
/**
 * On Mac OS, looks up a system folder by reflection, creates a "toycamera analogcolor" folder
 * inside it and returns str within that folder; on other systems, or when the lookup throws and
 * savePath stays empty, it falls back to PApplet.savePath.
 */
public String getsavePath(String str){
 if (System.getProperty("os.name").startsWith("Mac OS")) {
      String filePath;
      String savePath = "";

      try {
        Class fileManagerClass = Class.forName("com.apple.eio.FileManager");
        java.lang.reflect.Method findSystemFolderMethod =
          fileManagerClass.getDeclaredMethod("findFolder", new Class [] {short.class, int.class});
        // user domain, library folder
        savePath = (String) findSystemFolderMethod.invoke(null, new Object [] {Short.valueOf((short)-32763), new Integer(1684826466)});
        println("mac="+savePath);

      }
      catch (Exception e) {
      }
      if (savePath != "") {
                  filePath = savePath + "/toycamera analogcolor";
          // mkdir creates only the last folder and ignores an existing one.
          new File(filePath).mkdir();
          return  filePath+"/"+str;
        }
        else {
          return savePath(str);
        }
 }
 else {
      return savePath(str);
 }
}

/**
 * Restores the file type, resize flag, max size, name and key from setting.txt, then runs regist()
 * so a stored valid key unlocks at startup. A missing or unreadable file is printed and leaves the
 * defaults in place.
 */
public void loadproperty(){

  try{
    println("start!") ;
    
    Properties prop=new Properties();
    FileInputStream in=new FileInputStream(getsavePath("setting.txt"));
    try{ prop.load(in); }
    finally{ in.close(); }
    String jpgprop = prop.getProperty("jpg","0"); 
    String resizeprop = prop.getProperty("resize","0"); 
    String resizeprop2 = prop.getProperty("maxsize","500"); 
    // An unparsable jpg or resize value abandons the rest of this block, but name and key below
    // are still restored; a non-numeric max size falls back to 500.
    try{
      controlP5.controller("radiojpg").setValue(Integer.parseInt(jpgprop));
      controlP5.controller("resize").setValue(Integer.parseInt(resizeprop));
      editmaxsize.setValue(resizeprop2);
      try{
      Integer.parseInt(editmaxsize.getText() );
      }
      catch(Exception e){
        editmaxsize.setValue("500");
      }
    }
    catch(Exception e){
    e.printStackTrace();
    }
    editname.setValue(prop.getProperty("name","")); 
    editserial.setValue(prop.getProperty("serial","")); 
  
    regist();
  }catch (Exception e){
    e.printStackTrace();
  }
  }
  
  /**
   * Writes the settings on shutdown with the same keys as store(), then lets PApplet finish
   * stopping.
   */
  public void stop(){
    println("stop!") ;
  try{
     Properties prop=new Properties();
    prop.setProperty("jpg",String.valueOf(PApplet.parseInt(controlP5.controller("radiojpg").value())));
    prop.setProperty("resize",String.valueOf(PApplet.parseInt(controlP5.controller("resize").value())));
    prop.setProperty("maxsize",editmaxsize.getText() );
    prop.setProperty("name",editname.getText() );

    prop.setProperty("serial",editserial.getText() );
    
   File f=new File(getsavePath("setting.txt"));
    FileOutputStream out=new FileOutputStream(f);
    try{ prop.store(out, "toycamera settings"); }
    finally{ out.close(); }
  }
  catch(Exception e){
  e.printStackTrace();
  }
    super.stop();
}

  
  /**
   * Writes the same five properties as stop(); it runs when the main tab is selected.
   */
  public void store(){
  println("store!") ;
  try{
     Properties prop=new Properties();
    prop.setProperty("jpg",String.valueOf(PApplet.parseInt(controlP5.controller("radiojpg").value())));
    prop.setProperty("resize",String.valueOf(PApplet.parseInt(controlP5.controller("resize").value())));
    prop.setProperty("maxsize",editmaxsize.getText() );
    prop.setProperty("name",editname.getText() );
    prop.setProperty("serial",editserial.getText() );
    
   File f=new File(getsavePath("setting.txt"));
    FileOutputStream out=new FileOutputStream(f);
    try{ prop.store(out, "toycamera settings"); }
    finally{ out.close(); }
  }
  catch(Exception e){
  e.printStackTrace();
  }
}


/**
 * Appended to the name before hashing in regist(), so changing it changes every valid key.
 */
String softname="Toycamera analogcolor 1";
Textfield editmaxsize;
Textfield editname,editserial;
/**
 * 0 means demo and 1 licensed; effect, savefile and copy read it to choose demo marks and frames,
 * and regist() is the only code that sets it to 1.
 */
int regist=0;
MessageDigest md;
Textlabel label_regist;
int polamode=0;

// the key must be a prefix (at least 10 chars) of md5(NAME + softname)
public void regist(){
  String licen=getmd5( editname.getText().trim().toUpperCase()+softname).toUpperCase();
  // The key matches when, after trimming and upper-casing, it is at least 10 characters long and
  // the upper-case MD5 hex of the name begins with it.
  if(licen.indexOf(editserial.getText().trim().toUpperCase())==0 && editserial.getText().trim().length()>=10){
   editname.hide();
   editserial.hide();
         controlP5.controller("regist").hide();
         controlP5.controller("regist_web").hide();
  label_regist.setColorValue(color(60,250,60));
   label_regist.setValue("Status : Licensed to "+editname.getText().trim().toUpperCase()+". Thank you for your purchase!");
   regist=1;
  }
  
}

/**
 * Returns the 32-character lowercase hex MD5 of str, padding each byte to two digits (0x0a becomes
 * "0a"), or an empty string if MD5 is unavailable. getBytes uses the platform default charset.
 */
public String getmd5(String str){
  try {
  md = MessageDigest.getInstance("MD5");
  } catch (NoSuchAlgorithmException e) {
    e.printStackTrace();
    return "";
  }
  md.update( str.getBytes() );
  byte[] digest = md.digest();
  StringBuffer sb = new StringBuffer("");
  for (int i=0; i<digest.length; i++) {
    int v = digest[i] & 0xff;
    if (v < 16) {
       sb.append( "0" );
    }
    sb.append( Integer.toString( v, 16 ));
  }
  return sb.toString();
}


  /**
   * Starts the sketch by class name with a grey window background.
   */
  static public void main(String[] args) {
    PApplet.main(new String[] { "--bgcolor=#C0C0C0", "sketch_toycamera_21" });
  }
}
