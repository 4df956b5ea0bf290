/*
 * Runs a permission request from a fragment with no UI, hands the result to a listener, then
 * removes itself. The permissions come from newInstance arguments, read in onCreate, or from
 * setPermissions. The request starts in onResume, so setListener must be called before the
 * fragment resumes or the result is lost. The instance is retained, so the listener and array
 * outlive activity recreation.
 */
package com.cysavan.publiclib.utils.permissions

import android.os.Bundle

import androidx.fragment.app.Fragment

class RequestPermissionFragment : Fragment() {
    /**
     * Null means there is nothing to request, so onResume removes the fragment without asking.
     */
    private var permissions: Array<out String>? = null
    /**
     * This is kept only in memory, not in arguments. Only the retained instance keeps it across
     * activity recreation.
     */
    private var listener: RequestPermissionsListener? = null

    interface RequestPermissionsListener {
        fun onRequestPermissions(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        )
    }
    //通过无UI的Fragment申请权限，处理回调结果。
    //Fragment 设置 setRetainInstance(true) 后，Activity 重建时 Fragment 不会销毁
    init {
        retainInstance = true
    }

    companion object {
        const val INTENT_TO_START = "INTENT_TO_START"
        /**
         * Results with any other code are ignored, and the fragment is not removed for them.
         */
        private const val REQUEST_CODE = 24

        //创建携带待申请权限的RequestPermissionFragment实例
        fun newInstance(vararg permissions: String): RequestPermissionFragment {
            val bundle = Bundle()
            bundle.putStringArray(INTENT_TO_START, permissions)
            val fragment = RequestPermissionFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments exist, they replace an array set earlier through setPermissions.
        arguments?.apply {
            permissions =
                getStringArray(INTENT_TO_START) as Array<String>
        }
    }

    fun setPermissions(vararg permissions: String) {
        this.permissions = permissions
    }

    override fun onResume() {
        super.onResume()
        // The elvis branch runs only when the array is null, because apply returns the array
        // itself.
        permissions?.apply {
            requestPermissions(this, REQUEST_CODE)
        } ?: apply {
            removeFragment()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // The listener is called before removal. With no listener set, the result is dropped
            // but the fragment is still removed.
            listener?.onRequestPermissions(requestCode, permissions, grantResults)
            removeFragment()
        }
    }

    fun setListener(listener: RequestPermissionsListener): RequestPermissionFragment {
        this.listener = listener
        return this
    }

    private fun removeFragment() {
        // If the fragment isn't attached, fragmentManager is null and nothing is removed.
        // commitAllowingStateLoss lets the removal go through even after state has been saved.
        fragmentManager?.apply {
            beginTransaction()?.apply {
                remove(this@RequestPermissionFragment)?.apply {
                    commitAllowingStateLoss()
                }
            }
        }
    }
}
