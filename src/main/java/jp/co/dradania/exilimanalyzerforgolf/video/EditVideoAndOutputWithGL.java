/*
 * Turns one source clip into an edited copy in a fixed order: run calls encode, which opens the
 * extractor and decoder, counts the kept frames, creates the encoder and muxer and builds the GL
 * state, then for each kept frame runs readPlanes, drawFrame and queueEncoderFrame before sending
 * end of stream and draining the encoder. Each frame moves through shared buffers: readPlanes
 * fills the Y, U and V arrays, drawFrame renders them and leaves YUV bytes in the output frame,
 * and queueEncoderFrame copies those into the encoder. Times, rotation and mirror are read only
 * while encode prepares, so they must be set before start; release always runs afterwards and
 * frees whatever was created.
 */
package jp.co.dradania.exilimanalyzerforgolf.video;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.dradania.exilimanalyzerforgolf.player.WWUtility;

/**
 * Writes a new clip from a source clip: the part between the start and end time, each frame
 * drawn through OpenGL ES with the rotation, the mirror and the overlay images, encoded as H.264
 * and muxed into tempOutPath. The temp clip is then copied to finalOutPath with the source's
 * QVMI metadata, so the app accepts the new clip as its own.
 *
 * Runs on its own thread ({@link #start()}); every {@link OnEncodeListener} call comes from it:
 * onStart, onPrepared, onDoing once per frame before the frame's overlays are drawn, onFinish
 * when the temp clip is complete, then onEnd once finalOutPath exists. Any failure gives
 * onFailure instead of onEnd.
 *
 * Frames are decoded into byte buffers, drawn into an off-screen EGL surface, read back and
 * queued into the encoder as YUV, so no frame depends on a display.
 */
public class EditVideoAndOutputWithGL extends Thread {

    private static final String TAG = "EditVideoAndOutputWithGL";
    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Every dequeue waits at most 10 ms, so the loops keep alternating between feeding input and
     * draining output rather than blocking on one side.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Used when the source format has no frame rate; it then sets the encoder's rate, its bit rate
     * and the rate passed to onDoing.
     */
    private static final int DEFAULT_FRAME_RATE = 30;

    /** Rotation of the source frames, in the clockwise degrees of a clip's rotation metadata. */
    public enum VIDEO_ROTATION {
        /**
         * getClockwiseDegrees takes the ordinal times 90 as degrees, so the order of the constants
         * carries their meaning.
         */
        rotation_0, rotation_90, rotation_180, rotation_270
    }

    /** Rotation of the picture, in the counterclockwise degrees of the players' "video_angle". */
    public enum ROTATE {
        /**
         * The ordinal is also the number of counterclockwise quarter turns, which
         * getClockwiseDegrees turns into clockwise ones.
         */
        r0, r90, r180, r270
    }

    private final String mSrcPath;
    private final String mTempOutPath;
    private final String mFinalOutPath;

    /**
     * Seconds; encode converts both to microseconds by truncating.
     */
    private double mStartTime;
    private double mEndTime;
    private VIDEO_ROTATION mVideoRotation = VIDEO_ROTATION.rotation_0;
    /**
     * null until setRotate is called; while null, mVideoRotation decides the rotation.
     */
    private ROTATE mRotate;
    private boolean mIsMirror;
    private OnEncodeListener mListener;

    // Overlays: set from the listener's thread or from the 3D box renderer, uploaded by this one.
    private final Object mOverlayLock = new Object();
    private Bitmap mLogoBitmap;
    /**
     * Set under the lock by the setter and cleared by uploadOverlays, so each bitmap is uploaded
     * once per set call, not once per frame.
     */
    private boolean mLogoChanged;
    private Bitmap m3DBitmap;
    private boolean m3DChanged;
    private int m3DX;
    private int m3DY;

    private MediaExtractor mExtractor;
    private MediaCodec mDecoder;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    /**
     * -1 until the encoder reports its output format and the track is added.
     */
    private int mMuxerTrack = -1;
    /**
     * release stops the muxer only while this is true; encode clears it after its own stop so the
     * muxer is not stopped twice.
     */
    private boolean mMuxerStarted;
    /**
     * Decides the layout rgbaToYuv writes, which must be the one the encoder was configured with
     * in createEncoder.
     */
    private int mEncoderColorFormat;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private int mYuvProgram;
    private int mImageProgram;
    /**
     * Units and textures 0 to 2 hold the Y, U and V planes of the frame, 3 the logo and 4 the 3D
     * image.
     */
    private final int[] mTextures = new int[5];
    private final float[] mFrameMatrix = new float[16];
    private final float[] mIdentityMatrix = new float[16];
    /**
     * A width of 0 means the overlay is not drawn.
     */
    private int mLogoWidth;
    private int m3DWidth;
    private int m3DHeight;

    private int mSrcWidth;
    private int mSrcHeight;
    /**
     * The output size is the source size, swapped for a quarter turn and rounded down to even
     * numbers.
     */
    private int mOutWidth;
    private int mOutHeight;
    /**
     * Tightly packed planes at source size; the U and V planes are half size, rounded up.
     */
    private byte[] mYPlane;
    private byte[] mUPlane;
    private byte[] mVPlane;
    private ByteBuffer mRgba;
    /**
     * Holds width x height x 3 / 2 bytes, the size of one 4:2:0 frame.
     */
    private byte[] mOutFrame;

    public EditVideoAndOutputWithGL(String srcPath, String tempOutPath, String finalOutPath) {
        mSrcPath = srcPath;
        mTempOutPath = tempOutPath;
        mFinalOutPath = finalOutPath;
    }

    /**
     * The two values are 0 at the only call; the clip is then written whole, at the source's
     * size.
     */
    public EditVideoAndOutputWithGL(String srcPath, String tempOutPath, String finalOutPath,
                                    int reserved1, int reserved2) {
        // The two ints are not stored anywhere.
        this(srcPath, tempOutPath, finalOutPath);
    }

    /** First second of the source to keep, in file time. */
    public void setStartTime(double startTime) {
        mStartTime = startTime;
    }

    /** Last second of the source to keep; 0 keeps the clip to its end. */
    public void setEndTime(double endTime) {
        // Any value at or below 0 has the same effect, since encode only converts positive values.
        mEndTime = endTime;
    }

    /** Rotation of the source frames, applied when no {@link #setRotate(ROTATE)} is given. */
    public void setmVideoRotation(VIDEO_ROTATION videoRotation) {
        mVideoRotation = videoRotation;
    }

    /** Rotation of the picture as the player shows it; it takes the place of the video rotation. */
    public void setRotate(ROTATE rotate) {
        mRotate = rotate;
    }

    /** Mirrors the picture left to right after it is rotated, as the players do; not the overlays. */
    public void setIsMirror(boolean isMirror) {
        mIsMirror = isMirror;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        mListener = listener;
    }

    /** Image drawn over the whole frame from the next frame on; null draws none. */
    public void setLogoImageInfo(Bitmap bitmap) {
        // Sharing the lock with uploadOverlays means the encoder thread never sees a new bitmap
        // without its changed flag, or the reverse.
        synchronized (mOverlayLock) {
            mLogoBitmap = bitmap;
            mLogoChanged = true;
        }
    }

    /** Image drawn with its top left corner at (x, y) of the output frame, in pixels. */
    public void set3DImageInfo(Bitmap bitmap, int x, int y) {
        synchronized (mOverlayLock) {
            m3DBitmap = bitmap;
            m3DX = x;
            m3DY = y;
            // Position and bitmap change under one lock, so a new position is never drawn with the
            // old image.
            m3DChanged = true;
        }
    }

    @Override
    public void run() {
        // Stays false unless encode returns normally, so any exception thrown in it, from GL, the
        // codecs or the file, leads to onFailure.
        boolean encoded = false;
        try {
            if (mListener != null) {
                mListener.onStart();
            }
            encode();
            encoded = true;
        } catch (Exception e) {
            Log.e(TAG, "encode failed", e);
        } finally {
            // Runs before any further callback, so codecs and EGL are freed even when encode
            // throws midway.
            release();
        }
        if (!encoded) {
            fail();
            return;
        }
        if (mListener != null) {
            // Sent before the metadata copy, so the listener hears it even when the copy then
            // fails.
            mListener.onFinish();
        }
        byte[] qvmi = WWUtility.getQvmiArray(new File(mSrcPath));
        // A null QVMI array or a negative result from copyFile counts as failure.
        if (qvmi == null || WWUtility.copyFile(new File(mTempOutPath), new File(mFinalOutPath), qvmi) < 0) {
            // The partly written final file is removed; the temp clip is left in place in that
            // case.
            new File(mFinalOutPath).delete();
            fail();
            return;
        }
        // The temp clip is removed only after the final file was written.
        new File(mTempOutPath).delete();
        if (mListener != null) {
            mListener.onEnd();
        }
    }

    private void fail() {
        if (mListener != null) {
            mListener.onFailure();
        }
    }

    private void encode() throws IOException {
        // 1.5 s becomes 1,500,000 us; any fraction of a microsecond is dropped.
        long startUs = (long) (mStartTime * 1000000);
        // With Long.MAX_VALUE the end tests below are never true, so decoding runs until the
        // extractor has no more samples.
        long endUs = mEndTime > 0 ? (long) (mEndTime * 1000000) : Long.MAX_VALUE;

        mExtractor = new MediaExtractor();
        mExtractor.setDataSource(mSrcPath);
        int track = selectVideoTrack(mExtractor);
        if (track < 0) {
            throw new IOException("no video track in " + mSrcPath);
        }
        MediaFormat inputFormat = mExtractor.getTrackFormat(track);
        // Selecting the track before reading makes the extractor return only video samples.
        mExtractor.selectTrack(track);
        mSrcWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        mSrcHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int frameRate = getFrameRate(inputFormat);

        int degrees = getClockwiseDegrees();
        // From Android 5.0 on the callers leave the track's own rotation to the decoder, as the
        // players' decoders apply it on their Surface; these frames are decoded into buffers, so
        // it is applied here. Before, the callers fold it into the rotation that they set.
        int trackDegrees = Build.VERSION.SDK_INT >= 21 && inputFormat.containsKey("rotation-degrees")
                ? inputFormat.getInteger("rotation-degrees") : 0;
        // Example: 90 set plus 0 in the track gives 90, so a 1920 x 1080 source makes a 1080 x
        // 1920 output; 90 plus 90 gives 180 and no swap.
        boolean swap = (degrees + trackDegrees) % 180 == 90;
        // & ~1 clears the lowest bit, as 4:2:0 chroma needs even sizes: 1081 becomes 1080.
        mOutWidth = (swap ? mSrcHeight : mSrcWidth) & ~1;
        mOutHeight = (swap ? mSrcWidth : mSrcHeight) & ~1;

        mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        if (Build.VERSION.SDK_INT >= 21) {
            // The flexible format lets getOutputImage describe the planes; below API 21 the
            // decoder picks its own layout, which the buffer path reads from the output format.
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        }
        // Configured without a surface, so decoded frames stay in byte buffers that this thread
        // reads.
        mDecoder.configure(inputFormat, null, null, 0);
        mDecoder.start();
        ByteBuffer[] decoderInputs = mDecoder.getInputBuffers();
        // The capacity of the decoder's input buffer is the read buffer for counting, so every
        // sample the decoder can take also fits there.
        int totalFrames = countFrames(track, startUs, endUs, decoderInputs[0].capacity());

        // The encoder, the GL surface and onPrepared all use mOutWidth and mOutHeight, which must
        // be set before this point.
        createEncoder(frameRate);
        File temp = new File(mTempOutPath);
        // The temp file's directory is created first, as the muxer opens the file directly.
        temp.getParentFile().mkdirs();
        mMuxer = new MediaMuxer(mTempOutPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        setUpGl(degrees, trackDegrees);
        if (mListener != null) {
            mListener.onPrepared(mOutWidth, mOutHeight);
        }

        // Seeking to the previous sync frame starts decoding at a key frame before the start;
        // frames before startUs are decoded but dropped by the keep test below, so the first kept
        // frame is still decoded correctly.
        mExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] decoderOutputs = mDecoder.getOutputBuffers();
        // Replaced when the decoder reports a new output format; the buffer path needs its stride,
        // slice height and color format.
        MediaFormat decodedFormat = mDecoder.getOutputFormat();
        boolean inputDone = false;
        boolean decoderDone = false;
        int framesDone = 0;
        long firstPtsUs = -1;
        while (!decoderDone) {
            if (!inputDone) {
                int index = mDecoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = decoderInputs[index];
                    buffer.clear();
                    int size = mExtractor.readSampleData(buffer, 0);
                    long sampleUs = mExtractor.getSampleTime();
                    // The end of the file or a sample past the end sends an empty end-of-stream
                    // buffer; the decoder later returns that flag on its output, which ends the
                    // loop.
                    if (size < 0 || sampleUs > endUs) {
                        mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // Samples carry their file time, which the keep test compares with startUs
                        // and endUs.
                        mDecoder.queueInputBuffer(index, 0, size, sampleUs, 0);
                        mExtractor.advance();
                    }
                }
            }
            int index = mDecoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Before API 21 the output buffer array can be replaced, and the old one must not be
            // used.
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                decoderOutputs = mDecoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                decodedFormat = mDecoder.getOutputFormat();
            } else if (index >= 0) {
                // Empty buffers, such as the final end-of-stream one, and frames outside the range
                // are released without being drawn.
                boolean keep = info.size > 0 && info.presentationTimeUs >= startUs
                        && info.presentationTimeUs <= endUs;
                if (keep) {
                    // getOutputImage gives the plane strides; below API 21, or when it gives null,
                    // the raw buffer is read with the output format's layout.
                    Image image = Build.VERSION.SDK_INT >= 21 ? mDecoder.getOutputImage(index) : null;
                    if (image != null) {
                        readPlanes(image);
                        image.close();
                    } else {
                        ByteBuffer buffer = decoderOutputs[index];
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        readPlanes(buffer.slice(), decodedFormat);
                    }
                }
                // Released once its bytes are in the planes, before drawing, so the decoder can
                // reuse it while this frame is encoded.
                mDecoder.releaseOutputBuffer(index, false);
                if (keep) {
                    if (firstPtsUs < 0) {
                        // Times are rebased to the first kept frame so the output starts at 0:
                        // with a first frame at 2,000,000 us, one at 2,033,000 us gets 33,000.
                        firstPtsUs = info.presentationTimeUs;
                    }
                    if (mListener != null) {
                        // framesDone counts from 0; passing this lets the listener set overlays,
                        // which uploadOverlays picks up in the drawFrame call just after.
                        mListener.onDoing(framesDone, totalFrames, frameRate, this);
                    }
                    drawFrame();
                    queueEncoderFrame(info.presentationTimeUs - firstPtsUs);
                    framesDone++;
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    decoderDone = true;
                }
            }
        }
        if (framesDone == 0) {
            // With no kept frame the encoder never produced a format, so the muxer never started
            // and run reports a failure.
            throw new IOException("no frame between " + startUs + " and " + endUs + " us");
        }
        int index;
        // The end-of-stream flag needs a free input buffer; draining output between tries lets the
        // encoder free one.
        while ((index = mEncoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drainEncoder(false);
        }
        mEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // Drains until the encoder returns its own end-of-stream buffer, so every sample is
        // written before the muxer stops.
        drainEncoder(true);
        mMuxer.stop();
        // Cleared so release does not stop the muxer a second time.
        mMuxerStarted = false;
    }

    /**
     * Takes the first track whose MIME type starts with "video/"; no other track is copied, so the
     * output has only video. -1 means there is none.
     */
    private static int selectVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The frame rate may be stored as an int or a float; getInteger on a float throws
     * ClassCastException, so the float is rounded instead: 29.97 gives 30.
     */
    private static int getFrameRate(MediaFormat format) {
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            try {
                return format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (ClassCastException e) {
                return Math.round(format.getFloat(MediaFormat.KEY_FRAME_RATE));
            }
        }
        return DEFAULT_FRAME_RATE;
    }

    /**
     * Counts the source frames between the start and end time, for the progress, reading each
     * sample into a buffer as large as the decoder's.
     */
    private int countFrames(int track, long startUs, long endUs, int bufferSize) throws IOException {
        // A second extractor counts the samples, so the main one keeps its position for decoding.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mSrcPath);
            extractor.selectTrack(track);
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            int count = 0;
            while (true) {
                buffer.clear();
                if (extractor.readSampleData(buffer, 0) < 0) {
                    break;
                }
                long sampleUs = extractor.getSampleTime();
                // Samples read after seeking back to the sync frame but before the start are not
                // counted, matching the keep test of the decode loop.
                if (sampleUs >= startUs && sampleUs <= endUs) {
                    count++;
                }
                if (!extractor.advance()) {
                    break;
                }
            }
            return count;
        } finally {
            // Released in finally, also when reading throws.
            extractor.release();
        }
    }

    /** Clockwise rotation of the picture: the player's rotation when given, else the source's. */
    private int getClockwiseDegrees() {
        // Examples: r90, a counterclockwise quarter turn, gives (4 - 1) % 4 * 90 = 270 clockwise;
        // r0 gives 4 % 4 = 0; with no mRotate, rotation_90 gives 90.
        return (mRotate != null ? 4 - mRotate.ordinal() : mVideoRotation.ordinal()) % 4 * 90;
    }

    private void createEncoder(int frameRate) throws IOException {
        String name = null;
        mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        // Scans the codec list for the first AVC encoder that accepts semi-planar or planar YUV
        // 4:2:0 input; the outer loop ends once a name is found.
        for (int i = 0; i < MediaCodecList.getCodecCount() && name == null; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (String type : codecInfo.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(OUTPUT_MIME)) {
                    continue;
                }
                for (int format : codecInfo.getCapabilitiesForType(type).colorFormats) {
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                            || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                        name = codecInfo.getName();
                        mEncoderColorFormat = format;
                        break;
                    }
                }
            }
        }
        // When no encoder lists either format, the platform's default AVC encoder is used with
        // semi-planar input assumed.
        mEncoder = name != null ? MediaCodec.createByCodecName(name) : MediaCodec.createEncoderByType(OUTPUT_MIME);
        MediaFormat format = MediaFormat.createVideoFormat(OUTPUT_MIME, mOutWidth, mOutHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncoderColorFormat);
        // A quarter of a bit per pixel per frame: 1080 x 1920 at 30 fps gives 15,552,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, mOutWidth * mOutHeight * frameRate / 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }

    /** Copies a decoded frame into tightly packed Y, U and V planes (Android 5.0 and later). */
    private void readPlanes(Image image) {
        Image.Plane[] planes = image.getPlanes();
        android.graphics.Rect crop = image.getCropRect();
        // The copy starts at the crop's top left corner, found from the row and pixel strides, so
        // padding rows and columns are skipped.
        copyPlane(planes[0].getBuffer(), crop.top * planes[0].getRowStride() + crop.left * planes[0].getPixelStride(),
                planes[0].getRowStride(), planes[0].getPixelStride(), mYPlane, mSrcWidth, mSrcHeight);
        // 4:2:0 chroma is halved in both directions, so the crop offsets are halved too; a pixel
        // stride of 2 reads interleaved chroma, 1 planar chroma.
        int chromaOffsetU = crop.top / 2 * planes[1].getRowStride() + crop.left / 2 * planes[1].getPixelStride();
        int chromaOffsetV = crop.top / 2 * planes[2].getRowStride() + crop.left / 2 * planes[2].getPixelStride();
        copyPlane(planes[1].getBuffer(), chromaOffsetU, planes[1].getRowStride(), planes[1].getPixelStride(),
                mUPlane, (mSrcWidth + 1) / 2, (mSrcHeight + 1) / 2);
        copyPlane(planes[2].getBuffer(), chromaOffsetV, planes[2].getRowStride(), planes[2].getPixelStride(),
                mVPlane, (mSrcWidth + 1) / 2, (mSrcHeight + 1) / 2);
    }

    /** Copies a decoded frame laid out as the decoder's output format says: I420 or NV12. */
    private void readPlanes(ByteBuffer buffer, MediaFormat format) {
        // Without these keys, rows are taken as packed at the frame size; a decoder reporting
        // stride 1920 and slice height 1088 for a 1080-line frame puts chroma at 1920 x 1088.
        int stride = getInteger(format, "stride", mSrcWidth);
        int sliceHeight = getInteger(format, "slice-height", mSrcHeight);
        int colorFormat = getInteger(format, MediaFormat.KEY_COLOR_FORMAT, 0);
        int chromaStart = stride * sliceHeight;
        int chromaWidth = (mSrcWidth + 1) / 2;
        int chromaHeight = (mSrcHeight + 1) / 2;
        copyPlane(buffer, 0, stride, 1, mYPlane, mSrcWidth, mSrcHeight);
        // Planar input has a U plane of half-stride rows followed by the V plane; every other
        // color format, vendor ones included, is read as NV12 with U and V interleaved.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            copyPlane(buffer, chromaStart, stride / 2, 1, mUPlane, chromaWidth, chromaHeight);
            copyPlane(buffer, chromaStart + stride / 2 * (sliceHeight / 2), stride / 2, 1,
                    mVPlane, chromaWidth, chromaHeight);
        } else {
            copyPlane(buffer, chromaStart, stride, 2, mUPlane, chromaWidth, chromaHeight);
            copyPlane(buffer, chromaStart + 1, stride, 2, mVPlane, chromaWidth, chromaHeight);
        }
    }

    private static int getInteger(MediaFormat format, String key, int defaultValue) {
        return format.containsKey(key) ? format.getInteger(key) : defaultValue;
    }

    private static void copyPlane(ByteBuffer src, int offset, int rowStride, int pixelStride,
                                  byte[] dest, int width, int height) {
        // Absolute gets ignore the buffer's position, and bytes past its limit read as 0 instead
        // of throwing, so a short buffer gives zero bytes rather than a failure.
        int limit = src.limit();
        for (int row = 0; row < height; row++) {
            int position = offset + row * rowStride;
            for (int col = 0; col < width; col++) {
                int at = position + col * pixelStride;
                dest[row * width + col] = at < limit ? src.get(at) : 0;
            }
        }
    }

    private void setUpGl(int clockwiseDegrees, int trackDegrees) {
        // The context is made current on this thread, so every GL call and release must run on
        // this same thread.
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("no EGL display");
        }
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for an RGBA 8888 pbuffer config usable with OpenGL ES 2.0.
        if (!EGL14.eglChooseConfig(mEglDisplay, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no EGL config");
        }
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, mOutWidth, EGL14.EGL_HEIGHT, mOutHeight, EGL14.EGL_NONE}, 0);
        // Any failed step throws IllegalStateException, which run reports as a failure; release
        // compares each handle with EGL's "none" values and frees only those created.
        if (mEglContext == null || mEglContext == EGL14.EGL_NO_CONTEXT || mEglSurface == null
                || mEglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new IllegalStateException("no EGL surface: " + EGL14.eglGetError());
        }

        mYuvProgram = createProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        mImageProgram = createProgram(VERTEX_SHADER, IMAGE_FRAGMENT_SHADER);
        GLES20.glGenTextures(mTextures.length, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering smooths the scaled overlays; ES 2.0 needs clamp-to-edge wrapping
            // and no mipmaps for textures whose sizes are not powers of two, which these settings
            // meet.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Plane rows are packed with no padding and may have any width, so rows are not aligned to
        // 4 bytes, for upload or for read back.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glViewport(0, 0, mOutWidth, mOutHeight);

        // Row 0 of the surface is the top of the picture, so glReadPixels gives the rows in
        // picture order; in that space a positive angle turns the picture clockwise. The track's
        // own rotation comes first, then the rotation that was set, then the mirror.
        Matrix.setIdentityM(mFrameMatrix, 0);
        if (mIsMirror) {
            // Each call multiplies on the right, so the operation set last acts first on the
            // vertices; the mirror is set first to be applied last.
            Matrix.scaleM(mFrameMatrix, 0, -1, 1, 1);
        }
        Matrix.rotateM(mFrameMatrix, 0, clockwiseDegrees, 0, 0, 1);
        Matrix.rotateM(mFrameMatrix, 0, trackDegrees, 0, 0, 1);
        // Overlays use the identity, so they are never rotated or mirrored.
        Matrix.setIdentityM(mIdentityMatrix, 0);

        int chromaWidth = (mSrcWidth + 1) / 2;
        int chromaHeight = (mSrcHeight + 1) / 2;
        mYPlane = new byte[mSrcWidth * mSrcHeight];
        mUPlane = new byte[chromaWidth * chromaHeight];
        mVPlane = new byte[chromaWidth * chromaHeight];
        mRgba = ByteBuffer.allocateDirect(mOutWidth * mOutHeight * 4).order(ByteOrder.nativeOrder());
        mOutFrame = new byte[mOutWidth * mOutHeight * 3 / 2];
    }

    /**
     * Only the position is transformed; texture coordinates pass through, so a quarter turn maps
     * the square -1..1 onto itself and the rotated frame still fills the surface after width and
     * height were swapped.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMatrix * aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";

    /**
     * Video-range BT.601 to RGB: Y is shifted by 16/256 and stretched, U and V are centered on
     * 0.5; rgbaToYuv does the reverse.
     */
    private static final String YUV_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D uTextureY;\n"
                    + "uniform sampler2D uTextureU;\n"
                    + "uniform sampler2D uTextureV;\n"
                    + "void main() {\n"
                    + "  float y = 1.164 * (texture2D(uTextureY, vTexCoord).r - 0.0625);\n"
                    + "  float u = texture2D(uTextureU, vTexCoord).r - 0.5;\n"
                    + "  float v = texture2D(uTextureV, vTexCoord).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
                    + "}\n";

    /**
     * Samples the overlay as stored, premultiplied alpha included.
     */
    private static final String IMAGE_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            // A link or compile failure throws with GL's log, ending the encode as a failure.
            throw new IllegalStateException("program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Draws the decoded frame, then the overlays, and reads the result into the encoder's frame. */
    private void drawFrame() {
        // Cleared to opaque black each frame, so nothing from the previous frame remains.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Blending is off for the frame itself so its pixels replace the background outright.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(mYuvProgram);
        // Uploaded every frame from the planes readPlanes just filled; each sampler is then
        // pointed at the unit of its plane.
        uploadPlane(0, mYPlane, mSrcWidth, mSrcHeight);
        uploadPlane(1, mUPlane, (mSrcWidth + 1) / 2, (mSrcHeight + 1) / 2);
        uploadPlane(2, mVPlane, (mSrcWidth + 1) / 2, (mSrcHeight + 1) / 2);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mYuvProgram, "uTextureY"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mYuvProgram, "uTextureU"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mYuvProgram, "uTextureV"), 2);
        drawQuad(mYuvProgram, mFrameMatrix, -1, -1, 1, 1);

        // Overlay changes are taken here, once per frame, after onDoing, so those set during
        // onDoing show on this frame.
        uploadOverlays();
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps are uploaded with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(mImageProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mImageProgram, "uTexture"), 0);
        // The logo is stretched over the whole surface, whatever its own size.
        if (mLogoWidth > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[3]);
            drawQuad(mImageProgram, mIdentityMatrix, -1, -1, 1, 1);
        }
        if (m3DWidth > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[4]);
            // Pixels to -1..1: on a 1080-wide output x 0 gives -1 and x 540 gives 0; y 0 gives -1,
            // the top of the picture.
            float left = 2f * m3DX / mOutWidth - 1;
            float top = 2f * m3DY / mOutHeight - 1;
            drawQuad(mImageProgram, mIdentityMatrix, left, top,
                    left + 2f * m3DWidth / mOutWidth, top + 2f * m3DHeight / mOutHeight);
        }
        // Waits until all drawing is done before the read back.
        GLES20.glFinish();

        // clear resets the position so the read fills the buffer from index 0.
        mRgba.clear();
        GLES20.glReadPixels(0, 0, mOutWidth, mOutHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mRgba);
        rgbaToYuv(mRgba, mOutFrame, mOutWidth, mOutHeight,
                mEncoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
    }

    private void uploadPlane(int unit, byte[] plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[unit]);
        // A luminance texture puts each byte into r, g and b, which is why the shader reads .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane));
    }

    private void uploadOverlays() {
        synchronized (mOverlayLock) {
            if (mLogoChanged) {
                // A null or recycled bitmap sets the width to 0, turning the overlay off until the
                // next set call.
                mLogoWidth = upload(mTextures[3], mLogoBitmap) ? mLogoBitmap.getWidth() : 0;
                mLogoChanged = false;
            }
            if (m3DChanged) {
                boolean loaded = upload(mTextures[4], m3DBitmap);
                m3DWidth = loaded ? m3DBitmap.getWidth() : 0;
                m3DHeight = loaded ? m3DBitmap.getHeight() : 0;
                m3DChanged = false;
            }
        }
    }

    private static boolean upload(int texture, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Uploads the bitmap at its own size and format, premultiplied.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return true;
    }

    /**
     * Draws a texture on the rectangle (left, top)-(right, bottom) of the surface, in -1..1, with
     * the texture's first row at top.
     */
    private static void drawQuad(int program, float[] matrix, float left, float top, float right, float bottom) {
        // Each vertex is x, y, s, t; the strip's order top left, top right, bottom left, bottom
        // right covers the rectangle with two triangles.
        float[] vertices = {
                left, top, 0, 0,
                right, top, 1, 0,
                left, bottom, 0, 1,
                right, bottom, 1, 1};
        // A new direct buffer on every draw, since client-side vertex arrays must be in direct
        // memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        buffer.position(0);
        // Stride 16 is four floats per vertex; the texture coordinates start at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(position);
        buffer.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** BT.601 video range; I420 when planar, else NV12. */
    private static void rgbaToYuv(ByteBuffer rgba, byte[] yuv, int width, int height, boolean planar) {
        int frameSize = width * height;
        // One chroma plane's size; exact because encode made width and height even.
        int quarter = frameSize / 4;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int at = (row * width + col) * 4;
                int r = rgba.get(at) & 0xFF;
                int g = rgba.get(at + 1) & 0xFF;
                int b = rgba.get(at + 2) & 0xFF;
                // 8-bit fixed point with rounding: white (255, 255, 255) gives (220 x 255 + 128)
                // >> 8 = 219, plus 16 is 235; black gives 16.
                yuv[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top left pixel of each 2 x 2 block, not an average; white
                // gives U = V = 128.
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int chroma = (row / 2) * (width / 2) + col / 2;
                    if (planar) {
                        yuv[frameSize + chroma] = (byte) u;
                        yuv[frameSize + quarter + chroma] = (byte) v;
                    } else {
                        // NV12: U and V alternate after the Y plane.
                        yuv[frameSize + chroma * 2] = (byte) u;
                        yuv[frameSize + chroma * 2 + 1] = (byte) v;
                    }
                }
            }
        }
    }

    private void queueEncoderFrame(long presentationTimeUs) {
        while (true) {
            // Loops until an input buffer is free, draining output between tries so a full output
            // side cannot stall the encoder.
            int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer buffer = mEncoder.getInputBuffers()[index];
                buffer.clear();
                buffer.put(mOutFrame);
                mEncoder.queueInputBuffer(index, 0, mOutFrame.length, presentationTimeUs, 0);
                // Drains after each frame as well, so encoded samples reach the muxer as they
                // come.
                drainEncoder(false);
                return;
            }
            drainEncoder(false);
        }
    }

    /** Hands the encoded samples to the muxer; at the end, waits for the encoder's last one. */
    private void drainEncoder(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] outputs = mEncoder.getOutputBuffers();
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside the end, no waiting; at the end, the loop keeps polling until the
                // end-of-stream buffer arrives.
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = mEncoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Comes once, before the first encoded sample; the muxer can only start once the
                // track with its codec data is added.
                mMuxerTrack = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec data reaches the muxer through the output format.
                    info.size = 0;
                }
                // Samples with no data are released without writing; their times are the rebased
                // ones from queueEncoderFrame.
                if (info.size > 0 && mMuxerStarted) {
                    ByteBuffer buffer = outputs[index];
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    mMuxer.writeSampleData(mMuxerTrack, buffer, info);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        // EGL goes first, then the codecs, the muxer and the extractor; each step checks its own
        // field, so this works after a failure at any point of encode, and a second call does
        // nothing.
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread before destroying it.
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglTerminate(mEglDisplay);
            mEglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (mDecoder != null) {
            try {
                // stop throws IllegalStateException on a codec that failed or never started;
                // catching it lets release still free the codec and everything after it.
                mDecoder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "decoder stop", e);
            }
            mDecoder.release();
            mDecoder = null;
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "encoder stop", e);
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            try {
                // Only a started muxer is stopped; encode clears the flag after its own stop.
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "muxer stop", e);
            }
            mMuxer.release();
            mMuxer = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }
}
