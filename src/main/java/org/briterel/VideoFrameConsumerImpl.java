/*
 * Carries frames pushed from Java into native code. The constructor, called from native code,
 * stores a native host value, and both consume methods forward their arguments with that value to
 * matching native methods. Raw byte buffers and GL textures with a transform matrix take separate
 * native paths.
 */
package org.briterel;

public class VideoFrameConsumerImpl implements IVideoFrameConsumer {
    /**
     * Native host value given at construction; each native call passes it back.
     */
    private long host=0;
    @CalledByNative
    public VideoFrameConsumerImpl(long handler){
        host = handler;
    }

    /**
     * Forwards the byte buffer and its format, size, rotation and timestamp unchanged, together
     * with host.
     */
    @Override
    public void consumeRawVideoFrame(byte[] buffer,
                                     int pixelFormat,
                                     int width,
                                     int height,
                                     int rotation,
                                     long timestamp) {
        nativeConsumeRawVideoFrame(host,buffer, pixelFormat, width,height, rotation,timestamp);
    }

    /**
     * Texture path: passes the texture id, transform matrix and transformMatrixRotation flag along
     * with format, size, rotation and timestamp.
     */
    @Override
    public void consumeTextureVideoFrame(int textureId,
                                         int pixelFormat,
                                     int width,
                                     int height,
                                     int rotation,
                                         float[] transformMatrix,
                                         boolean transformMatrixRotation,
                                     long timestamp){
        nativeConsumeTextureVideoFrame(host, textureId,  pixelFormat,width,height, rotation,
                transformMatrix,transformMatrixRotation,
                timestamp);
    }

    /**
     * These are instance native methods, unlike BriteRelEngine's static ones, yet they still
     * receive host explicitly.
     */
    private native void nativeConsumeRawVideoFrame(long host,byte[] buffer,
                                                   int pixelFormat,
                                                   int width,
                                                   int height,
                                                   int rotation,
                                                   long timestamp);
    private native void nativeConsumeTextureVideoFrame(long host,int textureId,
                                                      int pixelFormat,
                                                      int width,
                                                      int height,
                                                      int rotation,
                                                       float[] transformMatrix,
                                                       boolean transformMatrixRotation,
                                                      long timestamp);
}
