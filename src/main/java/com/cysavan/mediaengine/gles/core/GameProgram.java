/*
 * Base for models drawn through the Game singleton, with each instance keyed by modelId.
 * Subclasses load a model and take marker and matrix updates, while show, animate, hide and
 * release pass modelId on to Game.
 */
package com.cysavan.mediaengine.gles.core;

import com.drasarex.gameplaylib.Game;
import com.cysavan.mediaengine.vslam.MarkerInfo;

public abstract class GameProgram {
    /**
     * Static, so one counter is shared by all subclasses. No code here changes it.
     */
    protected static int genId = 0;

    protected int modelId = 0;
    protected boolean hasLoad = false;

    public abstract void loadModel(String filePath);

    public boolean isHasLoad(){
        return hasLoad;
    }

    public abstract void updateMarkInfo(MarkerInfo markerInfo, float[] mvMatrix, float[] projectMatrix);

    public void showGame(){
        Game.Instance().showModel(modelId);
    }

    public void playAnim(){
        Game.Instance().playAnim(modelId);
    }

    public void hideGame(){
        Game.Instance().hideModel(modelId);
    }

    public void release(){
        Game.Instance().unloadModel(modelId);
    }
}
