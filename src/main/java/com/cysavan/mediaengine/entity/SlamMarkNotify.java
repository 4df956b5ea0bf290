/*
 * Carries one mark's fields as a mutable bean. Each setter stores its value as given, with no
 * checks or conversion.
 */
package com.cysavan.mediaengine.entity;

/**
 * A SLAM mark as the SLAM engine takes it: position as fractions of the frame, type and action
 * (MarkerInfo.MarkType / MarkAction ordinals), look, and who placed it.
 */
public class SlamMarkNotify {
    /**
     * Look of the mark, stored as plain numbers; nothing here gives their units.
     */
    private int colour;
    private int action;
    /**
     * Two user ids kept apart; toString reports only controlUserId.
     */
    private String beControlledUserId;
    private String controlUserId;
    private int border;
    private String imgPath;
    private int markType;
    /**
     * As fractions, (0.5, 0.5) would be the centre of the frame whatever its pixel size.
     */
    private float posX;
    private float posY;
    private float radius;
    private String tag;
    /**
     * Texture fields of the mark, kept and returned unchanged.
     */
    private int textureIndex;
    private float textureWidth;
    private float textureHeight;
    private float textureRotation;

    public int getColour() { return colour; }
    public void setColour(int colour) { this.colour = colour; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public String getBeControlledUserId() { return beControlledUserId; }
    public void setBeControlledUserId(String beControlledUserId) { this.beControlledUserId = beControlledUserId; }
    public String getControlUserId() { return controlUserId; }
    public void setControlUserId(String controlUserId) { this.controlUserId = controlUserId; }
    public int getBorder() { return border; }
    public void setBorder(int border) { this.border = border; }
    public String getImgPath() { return imgPath; }
    public void setImgPath(String imgPath) { this.imgPath = imgPath; }
    public int getMarkType() { return markType; }
    public void setMarkType(int markType) { this.markType = markType; }
    public float getPosX() { return posX; }
    public void setPosX(float posX) { this.posX = posX; }
    public float getPosY() { return posY; }
    public void setPosY(float posY) { this.posY = posY; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getTextureIndex() { return textureIndex; }
    public void setTextureIndex(int textureIndex) { this.textureIndex = textureIndex; }
    public float getTextureWidth() { return textureWidth; }
    public void setTextureWidth(float textureWidth) { this.textureWidth = textureWidth; }
    public float getTextureHeight() { return textureHeight; }
    public void setTextureHeight(float textureHeight) { this.textureHeight = textureHeight; }
    public float getTextureRotation() { return textureRotation; }
    public void setTextureRotation(float textureRotation) { this.textureRotation = textureRotation; }

    @Override
    public String toString() {
        // Leaves out colour, border, radius, imgPath, beControlledUserId and the texture fields.
        return "SlamMarkNotify{type=" + markType + ", action=" + action + ", pos=(" + posX + ", " + posY
                + "), tag=" + tag + ", controlUserId=" + controlUserId + '}';
    }
}
