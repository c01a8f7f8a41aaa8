package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.cyvevel.store.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

public final class SvgDocument {
  public static volatile SvgDocument instance;
  public static final Object LOCK = new Object();
  public Object context;
  public Object document;
  public Object initializers;

  /**
   * Depth-first search that checks the container itself before its children. The container must be
   * a Fill, because it is cast before any check. Non-Fill children are skipped, and the method
   * recurses only into children that are also containers. Returns null when nothing matches.
   */
  public static Fill findById(ElementContainer container, String id) {
    Fill element = (Fill) container;
    if(id.equals(element.id))
      return element;
    for(Visitor child : (List<Visitor>) container.getChildren()) {
      if(!(child instanceof Fill))
        continue;
      element = (Fill) child;
      if(id.equals(element.id))
        return element;
      if(!(child instanceof ElementContainer))
        continue;
      ElementContainer container2 = (ElementContainer) child;
      element = findById(container2, id);
      if(element != null)
        return element;
    }
    return null;
  }

  /**
   * Strips one pair of matching quotes and their escapes, then requires "#" plus at least one
   * character. For example, "'#a'" becomes "#a", which gives the id "a". Results are cached by id,
   * including null misses, so a repeated lookup never rescans the tree.
   */
  public Fill resolveReference(String input) {
    if (input == null) return null;
    if (input.startsWith("\"") && input.endsWith("\"")) {
      input = input.substring(1, input.length() - 1).replace("\\\"", "\"");
    } else if (input.startsWith("'") && input.endsWith("'")) {
      input = input.substring(1, input.length() - 1).replace("\\'", "'");
    }
    // A backslash followed by a newline is removed as a line continuation, and a literal \A
    // becomes a newline.
    input = input.replace("\\\n", "").replace("\\A", "\n");
    if (input.length() <= 1) return null;
    if (!input.startsWith("#")) return null;
    String id = input.substring(1);
    HashMap cache = (HashMap) this.initializers;
    if (id.length() == 0) return null;
    if (id.equals(((SvgRoot) this.document).id)) return (SvgRoot) this.document;
    if (cache.containsKey(id)) return (Fill) cache.get(id);
    Fill target = SvgDocument.findById((SvgRoot) this.document, id);
    cache.put(id, target);
    return target;
  }

  /**
   * The string is encoded with the platform default charset. The bytes are gunzipped first if they
   * start with the GZIP magic number.
   */
  public static SvgDocument parse(String svgString) throws CheckedException {
    InputStream in;
    SvgParser parser = new SvgParser();
    parser.document = null;
    parser.currentElement = null;
    parser.ignoring = false;
    parser.inMetadata = false;
    parser.metadataTag = null;
    parser.metadataContents = null;
    parser.inStyle = false;
    parser.styleContents = null;
    in = new ByteArrayInputStream(svgString.getBytes());
        if (!in.markSupported()) in = new BufferedInputStream(in);
        try {
          // The mark lets reset rewind after peeking at two bytes. If the peek throws, the stream
          // is parsed as it is, uncompressed. For example, bytes 0x1f and 0x8b give 0x1f + (0x8b
          // << 8).
          in.mark(3);
          int magic = in.read() + (in.read() << 8);
          in.reset();
          // 35615 is the little-endian GZIP magic number 0x1f8b
          if (magic == 35615) in = new BufferedInputStream(new GZIPInputStream(in));
          } catch (IOException unused) {
          }

          try {
          // The mark allows a reset anywhere within the first 4096 bytes.
          in.mark(4096);
          parser.parse(in);
          } finally {
          // A failure while closing is only logged, so it never replaces an exception thrown by
          // parse.
          try {
          in.close();
          } catch (IOException unused) {
          Log.e("SVGParser", "Exception thrown closing input stream");
          }
        }

    return parser.document;
  }

  /**
   * Metadata keys whose value equals the androidx_startup string are loaded as classes. Only
   * ProfileInstallerInitializer subclasses join the discovered set. Null metadata initializes
   * nothing. A missing class is rethrown as AppRuntimeException.
   */
  public void initializeFromMetadata(Bundle metadata) {
    HashSet discovered;
    try {
      discovered = (HashSet) this.document;
      Context context2 = (Context) this.context;

      String startupValue = context2.getString(R.string.androidx_startup);
      if (metadata != null) {
        // One in-progress set is shared across every component so that cycle detection spans the
        // whole run.
        HashSet fake = new HashSet();
        for (String key : metadata.keySet()) {
          if (startupValue.equals(metadata.getString(key, null))) {
            Class cls = Class.forName(key);
            if (ProfileInstallerInitializer.class.isAssignableFrom(cls)) {
              discovered.add(cls);
            }
          }
        }
        Iterator d = discovered.iterator();
        while (d.hasNext()) initializeComponent((Class) d.next(), fake);
      }
    } catch (ClassNotFoundException e) {
      throw new AppRuntimeException(e);
    }
  }

  /**
   * Creates each component class at most once, using the initializers map as the done set. The
   * class is marked done as soon as its work is posted to the next frame, before that work runs.
   */
  public void initializeComponent(Class componentClass, HashSet inProgressSet) {
    boolean enabled;
    HashMap map = (HashMap) this.initializers;
    if (Build.VERSION.SDK_INT >= 29) {
      enabled = Tracing.isTracingEnabled();
    } else {
      try {
        // Before API 29, the reflected method and tag are cached on first use. A reflection
        // failure disables tracing, but an exception thrown by isTagEnabled itself is rethrown.
        if (Closeables.isTagEnabledMethod == null) {
          Closeables.traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
          Closeables.isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
        }
        enabled = ((Boolean) Closeables.isTagEnabledMethod.invoke(null, Closeables.traceTagApp)).booleanValue();
      } catch (Exception e) {
        if (e instanceof InvocationTargetException) {
          Throwable cause = e.getCause();
          if (cause instanceof RuntimeException) throw ((RuntimeException) cause);
          throw new RuntimeException(cause);
        }
        enabled = false;
      }
    }
    try {
      if (enabled) {
        String simpleName = componentClass.getSimpleName();
        // Trace section names are limited to 127 characters.
        Trace.beginSection(simpleName.length() > 127 ? simpleName.substring(0, 127) : simpleName);
      }
      // A class that is already in progress when it is reached again means a dependency cycle.
      if (inProgressSet.contains(componentClass)) {
        String str = "Cannot initialize " + componentClass.getName() + ". Cycle detected.";
        throw new IllegalStateException(str);
      } else if (!map.containsKey(componentClass)) {
        inProgressSet.add(componentClass);
        try {
          Constructor declaredConstructor = componentClass.getDeclaredConstructor(new Class[0]);
          ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) declaredConstructor.newInstance(new Object[0]);
          List<Class> emptyList = Collections.emptyList();
          if (!emptyList.isEmpty()) {
            Iterator<Class> it = emptyList.iterator();
            while (it.hasNext()) {
              Class next = it.next();
              if (!map.containsKey(next)) initializeComponent(next, inProgressSet);
            }
          }
          Context context2 = (Context) this.context;
          Context applicationContext = context2.getApplicationContext();

          StartupFrameCallback frameCallback = new StartupFrameCallback(initializer, applicationContext);
          FrameScheduler.postFrame(frameCallback);
          // The class leaves the in-progress set before it is recorded as done. Any failure in
          // this block is wrapped in AppRuntimeException.
          inProgressSet.remove(componentClass);
          map.put(componentClass, new SyncProtection(17));
        } catch (Throwable th) {
          throw new AppRuntimeException(th);
        }
      } else {
        map.get(componentClass);
      }
    } finally {
      Trace.endSection();
    }
  }

  /**
   * Draws the root at canvas size unless the root gives its own width or height. An empty document
   * is logged and nothing is drawn.
   */
  public void render(Canvas canvas) {
    float canvasWidth = (float) canvas.getWidth();
    float canvasHeight = (float) canvas.getHeight();
    AxisModel canvasRect = new AxisModel(0.0f, 0.0f, canvasWidth, canvasHeight);
    SvgRenderer renderer = new SvgRenderer();
    renderer.canvas = canvas;
    renderer.document = this;
    SvgRoot currentSvg = (SvgRoot) this.document;
    if (currentSvg == null) {
      Log.w("SVGAndroidRenderer", "Nothing to render. Document is empty.");
      return;
    }
    AxisModel svgViewBox = currentSvg.viewBox;
    AspectScale svgPreserveAspectRatio = currentSvg.preserveAspectRatio;
    renderer.state = new RenderState();
    renderer.stateStack = new Stack();
    renderer.applyStyle(renderer.state, DisplayConfig.createDefault());
    RenderState stateStackTop = renderer.state;
    stateStackTop.fillStyle = null;
    stateStackTop.hasStyle = false;
    // A copy of the default state sits at the bottom of the stack. The pushState and popState
    // calls below must stay paired.
    renderer.stateStack.push(new RenderState(stateStackTop));
    renderer.matrixStack = new Stack();
    renderer.parentStack = new Stack();
    Boolean svgStyleDisplay = currentSvg.hasStyleOverride;
    if (svgStyleDisplay != null) renderer.state.hasStyle = svgStyleDisplay;
    renderer.pushState();
    AxisModel canvasRect_ = new AxisModel(canvasRect);
    LinePoint x = currentSvg.width;
    // The root width and height are resolved with the canvas size as the reference value.
    if (x != null) canvasRect_.width = x.resolve(renderer, canvasRect_.width);
    LinePoint y = currentSvg.height;
    if (y != null) canvasRect_.height = y.resolve(renderer, canvasRect_.height);
    renderer.renderRoot(currentSvg, canvasRect_, svgViewBox, svgPreserveAspectRatio);
    renderer.popState();
  }

}
