// Stand-in for the GL utility library's TextureOffscreen (an off-screen render target), named only
// in IDrawer2D's signatures; nothing in the project draws through IDrawer2D.
package com.drasarex.glutils;

public class TextureOffscreen {
}
