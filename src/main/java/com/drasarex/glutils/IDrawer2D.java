package com.drasarex.glutils;

public interface IDrawer2D  {

    /**
     * release all related resources
     */
    public void release();

    public float[] getMvpMatrix();
    /**
     * Returns the drawer so calls can be chained. The offset is where the values start in the
     * array.
     */
    public IDrawer2D setMvpMatrix(final float[] matrix, final int offset);

    /**
     * Fills the caller's array, starting at offset, rather than allocating a new one.
     */
    public void getMvpMatrix(final float[] matrix, final int offset);

    /**
     * draw specific texture with specific texture matrix
     * @param texId texture ID
     * @param texMatrix texture matrix
     */
    public void draw(final int texId, final float[] texMatrix, final int offset);
    /**
     * draw specific Texture object with its texture matrix
     */
    public void draw(final ITexture texture);
    public void draw(final TextureOffscreen texture);
}
