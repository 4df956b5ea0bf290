// Stand-in for the 3-D overlay's native library (libgame-play-lib), as Robolectric shadows of
// com.drasarex.gameplaylib.NativeInterface's native methods (robolectric.properties names this
// class). It draws nothing: it keeps the game's state (created, view size, frames, camera
// projection, models loaded, shown and animated). Calls not shadowed here return 0.
package standin.rtc;

import com.drasarex.gameplaylib.NativeInterface;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = NativeInterface.class, isInAndroidSdk = false)
public class ShadowNativeInterface {
  /** One model loaded into the game. */
  public static final class Model {
    public final String path;
    public final String code;
    public boolean visible = true;
    public boolean animating;
    public float[] gameMatrix;

    Model(String path, String code) {
      this.path = path;
      this.code = code;
    }
  }

  public static String rootPath;
  public static boolean running;
  public static int viewWidth;
  public static int viewHeight;
  public static long frames;
  public static float[] cameraProjection;
  /** The texture last bound for drawing outside the game (overlay images, marks). */
  public static volatile int boundTexture;
  public static final Map<Integer, Model> models = new ConcurrentHashMap<>();

  @Resetter
  public static void reset() {
    rootPath = null;
    running = false;
    viewWidth = 0;
    viewHeight = 0;
    frames = 0;
    cameraProjection = null;
    boundTexture = 0;
    models.clear();
  }

  @Implementation
  protected static void __staticInitializer__() {
    // The native library is not loaded: this class stands in for it.
  }

  @Implementation
  protected static long createGame(String path, boolean usePickGame, int pickGameModelId) {
    rootPath = path;
    return 1;
  }

  @Implementation
  protected static void setViewSize(int width, int height) {
    viewWidth = width;
    viewHeight = height;
  }

  @Implementation
  protected static void gameRun() {
    running = true;
  }

  @Implementation
  protected static void bindTextureOutGame(int target, int textureId) {
    boundTexture = textureId;
  }

  @Implementation
  protected static void gameFrame() {
    frames++;
  }

  @Implementation
  protected static void setCameraProjectionMatrix(float[] cameraProjMat) {
    cameraProjection = cameraProjMat.clone();
  }

  @Implementation
  protected static void loadModel(String modelPath, String modelCode, int labelId) {
    models.put(labelId, new Model(modelPath, modelCode));
  }

  @Implementation
  protected static void unloadModel(int id) {
    models.remove(id);
  }

  @Implementation
  protected static void addModelTransform(int id, float[] invGameMat, float[] gameMat) {
    Model model = models.get(id);
    if (model != null) {
      model.gameMatrix = gameMat.clone();
    }
  }

  @Implementation
  protected static void showModel(int id) {
    Model model = models.get(id);
    if (model != null) {
      model.visible = true;
    }
  }

  @Implementation
  protected static void hideModel(int id) {
    Model model = models.get(id);
    if (model != null) {
      model.visible = false;
    }
  }

  @Implementation
  protected static void playDefaultAnimation(int id) {
    Model model = models.get(id);
    if (model != null) {
      model.animating = true;
    }
  }

  @Implementation
  protected static void releaseGame() {
    reset();
  }
}
