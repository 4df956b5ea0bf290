/*
 * Java facade over a native game engine, reached through one process-wide instance from
 * Instance(). Callers need to call init before frame has any effect. The other native-backed
 * calls, such as model loading, labels, camera and animation calls, and setViewSize, pass their
 * arguments straight to the matching NativeInterface static method with no Java-side checks. The
 * class also keeps the click-callback list that GPCallback reads when a model is clicked. release
 * shuts the engine down and drops the instance, so the next Instance() builds a fresh Game with an
 * empty callback list.
 */
package com.drasarex.gameplaylib;

import java.util.ArrayList;
import java.util.List;

public class Game {
	/**
	 * Created lazily by Instance() and set back to null by release().
	 */
	private static Game sSingleton = null;
	
	/**
	 * Set to true after createGame and back to false by release. Only init and frame check it.
	 */
	private boolean hasInt; 

	/**
	 * A plain ArrayList with no locking. GPCallback reads it from the same package.
	 */
	protected List<GPClickCallback> clickCallbackList = new ArrayList<GPClickCallback>();


	/**
	 * The contains check skips duplicates (by equals), so each callback gets one onClick per
	 * event.
	 */
	public void registerClickCallback(GPClickCallback callback) {
		if (!clickCallbackList.contains(callback)) {
			clickCallbackList.add(callback);
		}
	}

	/**
	 * Does nothing for a callback that was never registered.
	 */
	public void unRegisterClickCallback(GPClickCallback callback) {
		if (clickCallbackList.contains(callback)) {
			clickCallbackList.remove(callback);
		}
	}
	
	/**
	 * Synchronized, so two threads racing on the first call still share one instance.
	 */
	public static synchronized Game Instance() {
		if (sSingleton == null)
			sSingleton = new Game();

		return sSingleton;
	}

	/**
	 * Only the first call after construction or release reaches createGame. Later calls are
	 * ignored even if the arguments differ. The long that createGame returns is discarded.
	 */
	public void init(String rootPath,boolean usePickGame,int pickGameModelId) {	
		if(hasInt){
			return;
		}
		
		NativeInterface.createGame(rootPath,usePickGame,pickGameModelId);
		hasInt = true;
	}

	public void setViewSize(int width, int height) {
		NativeInterface.setViewSize(width, height);
	}

	public void run() {
		NativeInterface.gameRun();
	}

	public void frame() {
		// Before init, or after release, the frame is skipped without calling into native code.
		if (!hasInt) {
			return;
		}
		NativeInterface.gameFrame();
	}

	public void initModelTransform(int id, float[] invGameMat) {
		NativeInterface.initModelTransform(id, invGameMat);
	}

	public void addModelTransform(int id, float[] invGameMat, float[] gameMat) {
		NativeInterface.addModelTransform(id, invGameMat, gameMat);
	}

	public void setCameraProjectionMatrix(float[] cameraProjMat) {
		NativeInterface.setCameraProjectionMatrix(cameraProjMat);
	}

	public void setDualCameraProjectionMatrix(float[] cameraProjMatA,float[] cameraProjMatB){
		NativeInterface.setDualCameraProjectionMatrix(cameraProjMatA,cameraProjMatB);
	}
	public void setModelPoseMatrix(int modelId, float[] modelPoseMatrix) {
		NativeInterface.setModelPoseMatrix(modelId, modelPoseMatrix);
	}

	public void loadModel(String modelPath, String modelCode, int LabelID) {
		NativeInterface.loadModel(modelPath, modelCode, LabelID);
	}
	
	public void LoadModelToARModel(String modlePath, String modelCode, int ModelID) {
		NativeInterface.LoadModelToARModel(modlePath, modelCode, ModelID);
	}
	
	public void updateARModelLoading(int ModelID,float rate)
	{
		NativeInterface.updateARModelLoading(ModelID,rate);
	}

	/**
	 * data is passed as the native rgbaData argument, together with the given width and height.
	 */
	public void addSimpleLabel(int id, int width, int height, byte[] data,boolean hasbackgroud,boolean canClicked) {
		NativeInterface.addSimpleLabel(id, width, height, data,hasbackgroud,canClicked);
	}
	
	/**
	 * Returns the native int result unchanged.
	 */
	public int addSimpleLabel(int id, String path,boolean hasbackgroud,boolean canClicked) {
		return NativeInterface.addSimpleLabelPath(id, path,hasbackgroud,canClicked);
	}

	public int addSimpleLabel(int id, String path, int width, int height,boolean hasbackgroud,boolean canClicked) {
		return NativeInterface.addSimpleLabelPath2(id, path,width,height,hasbackgroud,canClicked);
	}
	
	public void addVideoLabel(int id) {
		NativeInterface.addVideoLabel(id);
	}
	
	public void loadVideoToLabel(int index, int width, int height, int handle,boolean hasbackgroud,float[] glMatrix) {
		NativeInterface.loadVideoToLabel(index, width, height, handle,hasbackgroud,glMatrix);
	}
	
	

	public void scaleModel(int id, float scale) {
		NativeInterface.scaleModel(id, scale);
	}

	public void rotateModel(int id, float rotAngle) {
		NativeInterface.rotateModel(id, rotAngle);
	}

	public void showModel(int id) {
		NativeInterface.showModel(id);
	}

	public void hideModel(int id) {
		NativeInterface.hideModel(id);
	}
	
	public void unloadModel(int id) {
		NativeInterface.unloadModel(id);
	}

	/**
	 * Maps to the native default-animation play. pauseAnim and stopAnim below work the same way.
	 */
	public void playAnim(int id) {
		NativeInterface.playDefaultAnimation(id);
	}

	public void pauseAnim(int id) {
		NativeInterface.pauseDefaultAnimation(id);
	}

	public void stopAnim(int id) {
		NativeInterface.stopDefaultAnimation(id);
	}

	public void bindTextureOutGame(int width, int height) {
		NativeInterface.bindTextureOutGame(width, height);
	}

	/**
	 * Returns the native boolean result unchanged.
	 */
	public boolean touchEvent(int action, int pointId, int x, int y) {
		return NativeInterface.touchEvent(action, pointId, x, y);
	}

	public void switchCameraLabel(boolean use) {
		NativeInterface.switchCameraLabel(use);
	}

	public void switchCameraSanning(boolean use) {
		NativeInterface.switchCameraSanning(use);
	}
	
	public void addCameraLabel(int dataType, int width, int height, int id_y,
							   int id_uv) {
		NativeInterface.addCameraLabel(dataType, width, height, id_y, id_uv);
	}

	public void updateCameraLabel(int width, int height, int id_y, int id_uv) {
		NativeInterface.updateCameraLabel(width, height, id_y, id_uv);
	}
	
	public void setARModelLoadingSize(int index, int width, int height) {
		NativeInterface.setARModelLoadingSize(index, width, height);
	}

	public void removeCameraLabel() {
		NativeInterface.removeCameraLabel();
	}

	public void resume() {
		NativeInterface.resumeGame();
	}

	public void pause() {
		NativeInterface.pauseGame();
	}

	public void release() {
		NativeInterface.releaseGame();
		// Clearing the flag and the singleton after the native release lets a later
		// Instance().init create the game again.
		hasInt = false;
		sSingleton = null;
	}
	
}
