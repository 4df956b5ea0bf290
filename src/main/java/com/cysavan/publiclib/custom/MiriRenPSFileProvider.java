/*
 * Subclasses the AndroidX FileProvider unchanged, inheriting all its behavior.
 */
package com.cysavan.publiclib.custom;

import androidx.core.content.FileProvider;

public class MiriRenPSFileProvider extends FileProvider {
}
