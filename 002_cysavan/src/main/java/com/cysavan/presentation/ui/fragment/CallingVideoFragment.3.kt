package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.event.UIEventManager
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Video call screen: wires the call controls, the workbench panel and the camera device list, and
 * hides the control overlay automatically after inactivity.
 */
open class CallingVideoFragment : BaseLazyFragment() {
    /*Menu Control*/
    private val mHideFloatCtrlViewRunnable: Runnable = Runnable { initSubUI() }
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    /*Menu List*/
    private var recyclerDevices: RecyclerView? = null
    private var lyDevices: View? = null
    private var imgDevicesClose: ImageView? = null

    /*Menu Dialog*/
    private var devicesAdapter: DevicesListAdapter? = null

    private var isAnimating: Boolean = false

    companion object {
        // 新建Fragment对象
        fun newInstance(): CallingVideoFragment {
            return CallingVideoFragment()
        }
    }

    /**
     * The touch listener on recycler_video does not call performClick, hence the lint suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun registerOnClickListener() {
        val inCallView = requireView().findViewById<InCallView>(R.id.in_call_view)
        inCallView?.floatWindowsButton?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The full-screen id must be stored before the float window is shown.
                MiriRenPS.conferenceConfig.setFullScreenId(getBeCtrlId())
                (requireActivity() as CallingActivity).displayFloatWindows()
            }
        })

        inCallView?.workbenchButton?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                requireView().findViewById<InCallView>(R.id.in_call_view)?.workbenchButton?.setBackgroundResource(R.drawable.icon_workspace)
                workbenchEnterAnimation()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.rl_workspace)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Taps on the workspace area are ignored while an animation runs, so the exit
                // animation is not restarted midway.
                if (!isAnimating) workbenchExitAnimation()
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_sendFile)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                chooseFromAlbumToUpload()
                workbenchExitAnimation()
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                processWhiteboardAction()
                workbenchExitAnimation()
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_receiveFile)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The icon is reset and the workbench closed before navigating to file receive.
                requireView().findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile)
                workbenchExitAnimation()
                Navigator.navigateCallToFileReceive(requireActivity())
            }
        })
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                processScreenSharingAction()
                workbenchExitAnimation()
            }
        })
        // Touches on the video list are handed to registerOnClickListenerLambda3, whose result
        // decides whether the touch is consumed.
        requireView().findViewById<RecyclerView>(R.id.recycler_video).setOnTouchListener(View.OnTouchListener { v, event ->
            registerOnClickListenerLambda3(this, v, event)
        })
        requireView().findViewById<TextView>(R.id.txt_stop_screensharing)?.setOnClickListener(StopScreenSharingClickListener())
        inCallView?.slamButton?.setOnClickListener(object:OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                processSlamAction()
            }
        })
        inCallView?.markButton?.setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                processMarkAction()
            }
        })
        inCallView?.freezeButton?.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                processFreezeAction()
            }
        })
        /*Members 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_members).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                (requireActivity() as CallingActivity?)!!.setViewPagerCurrentItem(1)
            }
        })
        /*HangUp 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_hangup).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                // The hangup button is disabled at once so a second tap cannot send the hangup
                // event and end the call twice.
                requireView().findViewById<HiAlphaImageButton>(R.id.btn_hangup).setEnabled(false)
                UIEventManager.callUIEvent("hangup")
                ErrorEventManager.sendErrorMessage(13002, R.string.exception_message_hangup)
                (requireActivity() as CallingActivity?)!!.endOfCall()
            }
        })
        /*Speaker 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_speaker).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                if (MiriRenPS.callingState.isSpeakerEnable) {
                    // The enable flag is cleared before switching, so further taps are ignored
                    // until it is set true again.
                    MiriRenPS.callingState.isSpeakerEnable = false
                    mViewModel.switchSpeaker(!MiriRenPS.callingState.isSpeakerOpen, true)
                }
            }
        })
        /*Mic 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_mic).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                // Same guard as the speaker button: the flag stays false until something resets
                // it, which blocks repeated mic toggles.
                if (MiriRenPS.callingState.isMicEnable) {
                    MiriRenPS.callingState.isMicEnable = false
                    mViewModel.switchMic(requireActivity(), !MiriRenPS.callingState.isMicOpen, true)
                }
            }
        })
        /*开关摄像头按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                if (MiriRenPS.callingState.isCameraEnable) {
                    // While the screen is being shared, the camera toggle is refused with a hint
                    // and the enable flag stays unchanged.
                    if (MiriRenPS.callingState.isScreenSharing) {
                        ToastUtils.show(getString(R.string.label_screensharing_hint))
                    } else {
                        // The flag is cleared before switching to block further taps.
                        MiriRenPS.callingState.isCameraEnable = false
                        (requireActivity() as CallingActivity).switchCamera(MiriRenPS.callingState.qualityLevel)
                    }
                }
            }
        })
        /*开关闪光灯按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                DebugUtils.logI("switch flashlight:" + CallingDataManager.getInstance().getFlashLightState(), 1)
                if (MiriRenPS.callingState.isFlashLightEnable) {
                    MiriRenPS.callingState.isFlashLightEnable = false
                    // The icon is set to the new state first, then the light is switched; the
                    // current state decides whether it opens or closes.
                    if (!CallingDataManager.getInstance().getFlashLightState()) {
                        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight)
                                .setBackgroundResource(R.drawable.ic_flashlight_on)
                        CallingDataManager.getInstance().openFlashLight()
                    } else {
                        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight)
                                .setBackgroundResource(R.drawable.ic_flashlight_off)
                        CallingDataManager.getInstance().closeFlashLight()
                    }
                }
            }
        })
        /*翻转相机按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                CoroutineScope(Dispatchers.Main).launch {
                    reverseCameraAction()
                }
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_mute_all).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                MiriRenPS.instance.openMuteAll()
            }
        })
        requireView().findViewById<ImageView>(R.id.img_fullscreen_exit)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                exitFullScreen()
            }
        })
    }

    fun getDevicesAdapter(): DevicesListAdapter? {
        return devicesAdapter
    }

    fun setDevicesAdapter(devicesAdapter: DevicesListAdapter?) {
        this.devicesAdapter = devicesAdapter
    }

    protected fun showDeviceDialog() {
        if (devicesAdapter == null) {
            devicesAdapter = DevicesListAdapter()
            // The camera list is loaded into the adapter only here, on first creation; later calls
            // just show the panel and refresh it.
            devicesAdapter!!.addData(CameraPlugin.getInstance().getCameraList())
            // A ViewStub can be inflated only once, because inflating removes it from the layout;
            // the devicesAdapter null check keeps this block to the first call.
            lyDevices = (requireView().findViewById<View>(R.id.ly_devices) as ViewStub).inflate()
            recyclerDevices = lyDevices!!.findViewById(R.id.recycler_devices)
            recyclerDevices!!.adapter = devicesAdapter
            recyclerDevices!!.layoutManager = VerticalLayoutManager(LeiaBoxUtils.getContext())
            imgDevicesClose = lyDevices!!.findViewById(R.id.img_devices_close)
            imgDevicesClose!!.setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    hideDeviceDialog()
                }
            })
            recyclerDevices!!.addOnItemTouchListener(RecyclerViewMultiClickListener(LeiaBoxUtils.getContext(), recyclerDevices, object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
                override fun onItemClick(view: View?, position: Int) {
                    // The position indexes a fresh call to getCameraList(), so it relies on that
                    // list being in the same order as the adapter's data.
                    val engine = CameraPlugin.getInstance().getCameraList()[position]
                    if (engine != null) {
                        val deviceInfo = engine.getInfo()
                        // The camera type is matched by its info text against the front and back
                        // camera labels; any other camera is treated as external and cannot focus.
                        if (deviceInfo == getString(R.string.label_frontcamera)) {
                            // The flashlight is closed on every switch, whichever camera is
                            // picked.
                            CallingDataManager.getInstance().closeFlashLight()
                            MiriRenPS.callingState.setCanFocus(true)
                            requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_front)
                        } else if (deviceInfo == getString(R.string.label_backcamera)) {
                            CallingDataManager.getInstance().closeFlashLight()
                            MiriRenPS.callingState.setCanFocus(true)
                            requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_revert)
                        } else {
                            CallingDataManager.getInstance().closeFlashLight()
                            MiriRenPS.callingState.setCanFocus(false)
                            requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_extrenal)
                        }
                        // The panel is hidden before the selected camera is opened at the current
                        // quality level.
                        hideDeviceDialog()
                        mViewModel.openCamera(MiriRenPS.callingState.qualityLevel, engine)
                    }
                }
            }))
        }
        lyDevices!!.visibility = View.VISIBLE
        devicesAdapter!!.notifyDataSetChanged()
    }

    private fun hideDeviceDialog() {
        lyDevices!!.visibility = View.GONE
    }

    fun removeHandlerCallbacksAndMessages() {
        // A null token removes every pending callback and message on this handler, including the
        // queued auto-hide.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun startAutoHideCtrlView() {
        // Nothing is posted once the activity reports it is destroyed, so the delayed hide cannot
        // fire into a torn-down screen.
        if (!(requireActivity() as CallingActivity).isDestroy) {
            mHandler.removeCallbacks(mHideFloatCtrlViewRunnable)
            // Each tap restarts the hide timer: the pending runnable is removed first so only one
            // is queued, then initSubUI runs 5 * 1000 = 5000 ms after the last interaction.
            mHandler.postDelayed(mHideFloatCtrlViewRunnable, 5 * 1000L)
        }
    }
}
