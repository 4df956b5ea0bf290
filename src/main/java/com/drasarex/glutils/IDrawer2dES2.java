/*
 * Adds ES2 shader-program lookups and program activation to the IDrawer2D drawing contract.
 */
package com.drasarex.glutils;

public interface IDrawer2dES2 extends IDrawer2D {

    public int glGetAttribLocation(final String name);

    public int glGetUniformLocation(final String name);

    public void glUseProgram();
}
