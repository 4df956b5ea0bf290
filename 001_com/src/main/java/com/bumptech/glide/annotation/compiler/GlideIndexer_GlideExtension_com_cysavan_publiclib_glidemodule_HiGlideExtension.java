/*
 * Lists one Glide extension class, by its full name, in an Index annotation on an otherwise empty
 * class.
 */
package com.bumptech.glide.annotation.compiler;

@Index(
    extensions = "com.cysavan.publiclib.glidemodule.HiGlideExtension"
)
public class GlideIndexer_GlideExtension_com_cysavan_publiclib_glidemodule_HiGlideExtension {
}
