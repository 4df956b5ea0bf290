/*
 * Static native entry points implemented in the game-play-lib library. The library loads when the
 * class is first initialized, which happens on the first call through Game. Every method is
 * protected, so callers in this package, such as Game, reach them directly. Game forwards its
 * arguments with no changes.
 */
package com.drasarex.gameplaylib;

public class NativeInterface {

	static {
		// Runs once per class load. If the library cannot be found, loadLibrary throws
		// UnsatisfiedLinkError and class initialization fails, so every native call fails with it.
		System.loadLibrary("game-play-lib");
	}
	
	/**
	 * Game.init ignores the returned long.
	 */
	protected native static long createGame(String rootPath,boolean usePickGame,int pickGameModelId);

	protected native static void setViewSize(int width, int height);

	protected native static void gameRun();

	protected native static void gameFrame();

	protected native static void loadModel(String modelPath, String modelCode, int LabelID);
	
	protected native static void LoadModelToARModel(String modlePath, String modelCode, int ModelID);
	protected native static void updateARModelLoading(int ModelID,float rate);

	/**
	 * The pixel data travels as a Java byte array with the given width and height.
	 */
	protected native static void addSimpleLabel(int id, int width, int height,
			byte[] rgbaData, boolean hasbackgroud,boolean canClicked);

	/**
	 * The int result comes back to callers through Game.addSimpleLabel(int, String, boolean,
	 * boolean).
	 */
	protected native static int addSimpleLabelPath(int id, String path,boolean hasbackgroud,boolean canClicked);

	/**
	 * The same as addSimpleLabelPath, but with an explicit width and height. Its result comes back
	 * through the six-argument Game.addSimpleLabel.
	 */
	protected native static int addSimpleLabelPath2(int id, String path,int width,int height,boolean hasbackgroud,boolean canClicked);
	
	protected native static void addVideoLabel(int id);
	
	protected native static void loadVideoToLabel(int index, int width,
			int height, int handle,boolean hasbackgroud,float[] glMatrix);
	
	protected native static  void setARModelLoadingSize(int index, int width,
												   int height);
	
	
	protected native static void unloadModel(int id);
	
	protected native static void initModelTransform(int id, float[] invGameMat);

	protected native static void addModelTransform(int id, float[] invGameMat,
			float[] gameMat);

	protected native static void setModelPoseMatrix(int modelId,
			float[] modelPoseMatrix);

	protected native static void setCameraProjectionMatrix(float[] cameraProjMat);

	protected native static void setDualCameraProjectionMatrix(float[] cameraProjMatA,float[] cameraProjMatB);
	
	protected native static void scaleModel(int id, float scale);

	protected native static void rotateModel(int id, float rotAngle);

	protected native static void showModel(int id);

	protected native static void hideModel(int id);
	
	protected native static void playDefaultAnimation(int id);
	
	protected native static void pauseDefaultAnimation(int id);
	
	protected native static void stopDefaultAnimation(int id);	
	
	protected native static void bindTextureOutGame(int width, int height);

	/**
	 * Game.touchEvent hands this boolean back to its caller.
	 */
	protected native static boolean touchEvent(int action, int pointId, int x,
			int y);

	protected native static void switchCameraLabel(boolean use);
	
	protected native static void switchCameraSanning(boolean use);

	protected native static void addCameraLabel(int dataType, int width,
			int height, int id_y, int id_uv);

	protected native static void updateCameraLabel(int width, int height,
			int id_y, int id_uv);

	protected native static void removeCameraLabel();

	protected native static void resumeGame();

	protected native static void pauseGame();

	protected native static void releaseGame();

	

}
