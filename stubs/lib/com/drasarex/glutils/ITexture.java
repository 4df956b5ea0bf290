// Stand-in for the GL utility library's ITexture (a GL texture), named only in IDrawer2D's
// signatures; nothing in the project draws through IDrawer2D.
package com.drasarex.glutils;

public interface ITexture {
}
