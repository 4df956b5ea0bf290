/*
 * On a tap, opens the album picker for upload, then closes the workbench with its exit animation.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class ChooseAlbumClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.chooseFromAlbumToUpload()
        fragment.workbenchExitAnimation()
    }
}
