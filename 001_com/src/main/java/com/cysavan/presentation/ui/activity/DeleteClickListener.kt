/*
 * Deletes the current recording when its button is tapped: the record and its upload entry are
 * removed on the IO dispatcher, then the user is told, a delete event is broadcast and the screen
 * closes.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.cysavan.miriren.R
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.data.DeleteEventEntity
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteClickListener(private val activity: VideoPlayerActivity) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {

        activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The record id is passed as a number here and as text for the upload entry.
                RecordDataUtils.deleteByRecordId(activity.recordId)
                RecordDataUtils.deleteUpload(activity.recordId.toString())
            }
            withContext(Dispatchers.Main) {
                ToastUtils.show(activity.getString(R.string.delete_success))
                CysavanEvent.get().post("deleteEvent", DeleteEventEntity(1))
                activity.finish()
            }
        }
    }
}
