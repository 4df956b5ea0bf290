/*
 * Sends one-line text commands through the CDC link and reads the replies as the settings of a
 * display device: brightness, 2D/3D mode, mute, sleep, display distance, EDID and USB descriptors,
 * serial and stored data. Each command is a method's lowercased name, then optional
 * space-separated arguments, then a newline, so the public method names are the wire protocol.
 * Each call sends first and then reads one reply into a new ReceiveResult. The reply counts only
 * when its first field is a prefix of the command sent; its second field is the payload. Setters
 * go through getOKBoolean; getters parse the payload or return it raw through getString.
 */
package com.cysavan.mediaengine.imu;

import android.util.Log;

public class HMD {
	private static final String TAG = "HMD";
	
	/**
	 * Inclusive range accepted by setBright; getBright returns BRIGHTNESS_DEFAULT whenever no
	 * value can be read.
	 */
	public static final int BRIGHTNESS_MIN = 0;
	public static final int BRIGHTNESS_DEFAULT = 12;
	public static final int BRIGHTNESS_MAX = 20;
	/**
	 * getBright can report this value, which lies outside the settable range; it logs it as auto
	 * brightness being on, and setBright rejects it.
	 */
	public static final int AUTO_BRIGHTNESS = 50;

	/**
	 * Inclusive bounds for setDisplayDistance, which also requires a multiple of 8.
	 */
	public static final int DISPLAY_DISTANCE_MIN = -32;
	public static final int DISPLAY_DISTANCE_MAX = 256;
	
	/**
	 * getPdmismatch falls back to NO_CAPABILITY_MISMATCH and may parse either value from the
	 * reply.
	 */
	public static final int NO_CAPABILITY_MISMATCH = 0;
	public static final int CAPABILITY_MISMATCH = 1;
	
	/**
	 * These are the argument separator and the command terminator; getString refuses any command
	 * that does not end in ENTER.
	 */
	private static final String SPACE = " ";
	private static final String ENTER = "\n";
	private static final String OK = "OK";
	
	/**
	 * Every method checks this for null and returns its fallback instead of sending.
	 */
	private CDC mCDC = null;
	
	public HMD(CDC cdc) {
		// A null link is logged but still stored, so the object is still built and every command
		// returns its fallback.
		if(cdc == null) Log.wtf(TAG, "cdc can not be null!!!!");
		
		mCDC = cdc;
	}

	public boolean setBright(int brightness) {
		// Values outside the range are rejected before anything is sent, so 50 (AUTO_BRIGHTNESS)
		// cannot be set here.
		if(brightness < BRIGHTNESS_MIN || brightness > BRIGHTNESS_MAX) return false;
		// On Android, frame 2 is the method that called getStackTrace, so the command word is this
		// method's name lowercased: setBright(5) sends "setbright 5\n". Renaming the method
		// changes the command.
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + brightness + ENTER;
		return getOKBoolean(send);
	}
	
	public int getBright() {
		int bright = BRIGHTNESS_DEFAULT;
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				// The reply is used only if its echoed first field is a prefix of the command
				// sent; otherwise the default stays.
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// Only the characters at indexes 2 and 3 are parsed, so a payload "ab07"
						// yields 7 and any third digit is dropped.
						rr.data[1] = rr.data[1].substring(2,4);
						try
						{
							bright=Integer.parseInt(rr.data[1]);
							if(bright == AUTO_BRIGHTNESS) Log.w(TAG, "Auto Bright Enabled!");
						} catch(java.lang.NumberFormatException ne )
						{
							ne.printStackTrace();
						}
					}
				}
			}
		}
		// This stays 12 if there is no link, the send fails, the echo does not match or the digits
		// do not parse.
		return bright;
	}
	
	public boolean set2D3D(boolean is3D){
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + (is3D ? "1":"0") + ENTER;
		return getOKBoolean(send);
	}

	public boolean get2D3D(){
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// indexOf must be above 0, so a digit at index 0 is ignored. "1" is tested
						// first, so a payload holding both digits reads as true, and one holding
						// neither falls through to false.
						if(rr.data[1].indexOf("1")>0) return true;
						else if(rr.data[1].indexOf("0")>0) return false;
					}
				}
			}
		}
		return false;
	}

	public boolean setInitialize(){
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		// This sends the bare command with no argument; success again means the reply contains OK.
		return getOKBoolean(send);
	}

	public boolean setMute(boolean isMute) {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + (isMute ? "1":"0") + ENTER;
		return getOKBoolean(send);
	}

	public boolean getMute() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// The rule is the same as in get2D3D: a digit counts only after index 0,
						// and "1" wins over "0".
						if(rr.data[1].indexOf("1")>0) return true;
						else if(rr.data[1].indexOf("0")>0) return false;
					}
				}
			}
		}
		return false;
	}
	
	public boolean enableAutoSleep(boolean isOn) {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + (isOn ? "1":"0") + ENTER;
		return getOKBoolean(send);
	}

	public boolean getAutoSleep() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// A missing digit, a failed send or a mismatched echo all give false, the
						// same as an explicit "0".
						if(rr.data[1].indexOf("1")>0) return true;
						else if(rr.data[1].indexOf("0")>0) return false;
					}
				}
			}
		}
		return false;
	}
	
	public boolean enableAutoBright(boolean isOn) {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + (isOn ? "1":"0") + ENTER;
		return getOKBoolean(send);
	}

	public boolean getAutoBright() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// This reads the payload of the auto brightness command; getBright reports
						// 50 through a separate command.
						if(rr.data[1].indexOf("1")>0) return true;
						else if(rr.data[1].indexOf("0")>0) return false;
					}
				}
			}
		}
		return false;
	}
	
	public boolean setDisplayDistance(int pixel) {
		// (pixel&7) != 0 rejects any value that is not a multiple of 8. For example, 20&7 is 4 and
		// fails, while -24&7 is 0 in two's complement and passes.
		if(pixel < DISPLAY_DISTANCE_MIN || pixel > DISPLAY_DISTANCE_MAX || (pixel&7) != 0){
			Log.e(TAG, "setDisplayDistance parameter errorr!");
			return false;
		}
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + pixel + ENTER;
		return getOKBoolean(send);
	}

	public int getDisplayDistance() {
		// 0 is returned when nothing is read, which is also a value inside the valid range.
		int distance = 0;
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// Everything from index 2 on is parsed, so a sign or a third digit is kept.
						rr.data[1] = rr.data[1].substring(2).trim();
						try
						{
							distance=Integer.parseInt(rr.data[1]);
						} catch(java.lang.NumberFormatException ne )
						{
							ne.printStackTrace();
						}
					}
				}
			}
		}
		return distance;		
	}
	
	public String getFirmver() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return getString(send);
	}
	
	public int getTempMode() {
		// The device's mode 0 and a failed read both return 0.
		int mode = 0;
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// The two characters at indexes 2 and 3 are parsed, the same slice as in
						// getBright.
						rr.data[1] = rr.data[1].substring(2,4);
						try
						{
							mode=Integer.parseInt(rr.data[1]);
						} catch(java.lang.NumberFormatException ne )
						{
							ne.printStackTrace();
						}
					}
				}
			}
		}
		return mode;
	}					

	public String getDispTemp() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return 	getString(send);
	}
	
	public int getSystemStat() {
		int stat = 0;
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						rr.data[1] = rr.data[1].substring(2,4);
						try
						{
							stat=Integer.parseInt(rr.data[1]);
						} catch(java.lang.NumberFormatException ne )
						{
							ne.printStackTrace();
							// This explicit 0 equals the initial value, so a parse failure looks
							// the same as a reported status of 0.
							return 0;
						}
					}
				}
			}
		}
		return stat;		
	}

	public String getDeviceStat(int mode) {
		// mode is sent as the only argument, and the raw payload comes back through getString.
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + mode + ENTER;
		return getString(send);
	}		

	public int getPdmismatch() {
		int mismatch = NO_CAPABILITY_MISMATCH;
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// Only the two characters at indexes 2 and 3 are parsed; a failed parse
						// keeps NO_CAPABILITY_MISMATCH.
						rr.data[1] = rr.data[1].substring(2,4);
						try {
							mismatch=Integer.parseInt(rr.data[1]);
						} catch(java.lang.NumberFormatException ne ) {
							ne.printStackTrace();
						}
					}
				}
			}
		}
		return mismatch;		
	}

	public boolean setext2Port(boolean isEnableHS) {
		// true is sent as "1" and false as "0", the same encoding the other boolean setters use.
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + (isEnableHS ? "1":"0") + ENTER;
		return getOKBoolean(send);
	}

	public boolean getext2Port() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// This is read the same way as get2D3D; false also covers every failed
						// exchange.
						if(rr.data[1].indexOf("1")>0) return true;
						else if(rr.data[1].indexOf("0")>0) return false;
					}
				}
			}
		}
		return false;
	}

	public boolean setEdidConf(String vendorID, String productID, int serialNum, int productWeek, int productYear, String displayProductName) {
		// The six arguments are joined by single spaces in parameter order, with the numbers
		// written in decimal.
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE 
					+ vendorID + SPACE + productID + SPACE + serialNum + SPACE 
					+ productWeek + SPACE + productYear + SPACE + displayProductName + ENTER;
		return getOKBoolean(send);		
	}
			
	public String getEdidConf() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return 	getString(send);
	}

	public boolean clrEdidConf() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return getOKBoolean(send);
	}
			
	public boolean setUsbConf(String vendorID, String productID, String USBServialNum, String vendorName, String productName) {
		// The five strings are joined by single spaces in parameter order after the command word.
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE
					+ vendorID + SPACE + productID + SPACE + USBServialNum + SPACE 
					+ vendorName + SPACE + productName + ENTER;
		return getOKBoolean(send);
	}
	
	public String getUsbConf() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return 	getString(send);
	}

	public boolean clrUsbConf() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return getOKBoolean(send);
	}

	public boolean setUData(String addr, String value) {
		// addr and value are placed as written after the command word.
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + addr + SPACE + value + ENTER;
		return getOKBoolean(send);
	}
	
	public String getUData(String addr, int len) {
		// addr and len are sent as two arguments, and the payload comes back as a string, or null
		// on failure.
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + addr + SPACE + len + ENTER;
		return 	getString(send);
	}
	
	public boolean clrUData() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return getOKBoolean(send);
	}
	
	public boolean setHSerial(String serial) {
		// A null serial, or one with a space, is rejected before sending, because a space would
		// split it into two arguments of the command.
		if(serial == null || serial.contains(SPACE)) {
			Log.e(TAG, "setHSerial parameter illegal !!!");
			return false;
		}
		
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + serial + ENTER;
		return getOKBoolean(send);
	}
	
	public String getHSerial() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return 	getString(send);
	}

	public boolean clrHSerial() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return getOKBoolean(send);
	}
	
	public String getASinfo() {
		String send = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
		return 	getString(send);
	}
			
	private String getString(String send) {
		// A command without a trailing newline is refused. null is returned for that, for a
		// missing link, for a failed send or for a mismatched echo. The payload itself may also be
		// null.
		if(send != null && send.endsWith(ENTER) && mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					 return rr.data[1];
				}
			}
		}
		return null;
	}

	/**
	 * This is the shared send-and-check for setters and clear commands. It returns true only when
	 * the link exists, the send succeeds, the echo matches and the payload contains OK.
	 */
	private boolean getOKBoolean(String send) {
		if(mCDC != null) {
			boolean ret = mCDC.sendCdcData(send);
			if(ret) {
				ReceiveResult rr = new ReceiveResult();
				mCDC.receiveCdcData(rr);
				if(send.startsWith(rr.data[0])) {
					if(rr.data[1]!=null){
						// contains matches OK anywhere in the payload, not just the whole payload.
						if(rr.data[1].contains(OK)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
