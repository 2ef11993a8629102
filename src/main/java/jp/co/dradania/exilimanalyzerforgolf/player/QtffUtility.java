/*
 * Reads QuickTime-format movie files to decide whether they carry a Casio brand and to pull timing
 * values from their atoms. Each public method opens its own file and walks atoms from offset zero:
 * it reads an 8-byte header (big-endian size, then type), steps into chosen container atoms by
 * moving just past the header, and skips any other atom by seeking past its size. A short header,
 * or a size that fails isValidAtomSize, ends the walk with a failure value. Values come from mdhd
 * (time scale), hdlr (track kind), stts (average frame duration) and the QVMI atom, whose body is
 * searched as IFD tag tables by getTagValue and getOffsetValue. Every multi-byte field goes
 * through pack in big-endian order, and failures come back as -1, -1.0 or false rather than as
 * exceptions.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * QtffUtility Class
 *  <p>
 *  <b>QT形式の動画ファイルに関するユーティリティ</b>
 */
public final class QtffUtility {

    private static final String TAG = QtffUtility.class.getSimpleName();

    /** Brand: Casio */
    private static final int BRAND_CASIO = 0x63617176; // "caqv"

    /** Brand: QuickTime */
    private static final int BRAND_QUICKTIME = 0x71742020; // "qt  "

    /** Atom Type: File type */
    private static final int TYPE_FILE_TYPE = 0x66747970; // "ftyp"

    /** Atom Type: Movie */
    private static final int TYPE_MOVIE = 0x6d6f6f76; // "moov"

    /** Atom Type: Track */
    private static final int TYPE_TRACK = 0x7472616b; // "trak"

    /** Atom Type: Media */
    private static final int TYPE_MEDIA = 0x6d646961; // "mdia"

    /** Atom Type: User data */
    private static final int TYPE_USER_DATA = 0x75647461; // "udta"

    /** Atom Type: Movie header */
    private static final int TYPE_MOVIE_HEADER = 0x6d766864; // "mvhd"

    /** Atom Type: Media header */
    private static final int TYPE_MEDIA_HEADER = 0x6d646864; // "mdhd"

    /** Atom Type: Handler reference */
    private static final int TYPE_HANDLER_REFERENCE = 0x68646c72; // "hdlr"

    /** Atom Type: Decoding time to sample */
    private static final int TYPE_DECODING_TIME_TO_SAMPLE = 0x73747473; // "stts"

    /** Atom Type: Media information */
    private static final int TYPE_MEDIA_INFOMATION = 0x6d696e66; // "minf"

    /** Atom Type: Sample table */
    private static final int TYPE_SAMPLE_TABLE = 0x7374626c; // "stbl"

    /** Atom Type: Capture data (Value) of Casio */
    private static final int TYPE_QVMI = 0x51564d49; // "QVMI"

    /** Data handler */
    private static final int DATA_HANDLER = 0x64686c72; // "dhlr"

    /** Video track */
    private static final int VIDEO_TRACK = 0x76696465; // "vide"

    /**
     * Divisor applied to the average stts duration in getFrameRateRatio before that duration is
     * set against the time scale.
     */
    private static final int QV_FRAME_DURATION = 1001;

    /** TAG: Capture frame rate of Casio */
    private static final int TAG_CAPTURE_FRAME_RATE = 0x4001; // "0x4001"

    /** Tag: Exif IFD pointer */
    private static final int TAG_EXIF_IFD_POINTER = 34665; // "0x8769"

    /** Tag: QVCI IFD (makerNote IFD) pointer */
    private static final int TAG_QVCI_IFD_POINTER = 37500; // "0x927C"

    /** Tag's header: QVCI */
    private static final int TAG_QVCI_HEADER_LOWER = 0x0; // "0x0000"

    /** Tag's header: QVCI */
    private static final int TAG_QVCI_HEADER_UPPER = 0x515643; // "QVC"

    /**
     * Determine whether or not the file is a Casio movie.
     *
     * @param videoFile
     *            (The target file.)
     * @return True if it is a Casio movie, false otherwise.
     */
    public static boolean isCasioMovie(File videoFile) {
        // Null input is answered false before any file is opened; the stream opened next is closed
        // in the finally block on every return path.
        if (videoFile == null) {
            return false;
        }

        boolean isFileTypeFound = false;
        boolean isCompatibleBrandFound = false;
        boolean isCasio = false;
        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(videoFile));

            // The first four bytes of the file are the ftyp atom's big-endian size.
            byte[] srcData = new byte[4];

            if (is.read(srcData) < srcData.length) {
                // ここに到達したら、正常なファイルではない可能性が高い
                return false;
            }

            int ftypAtomSize = pack(srcData, false);
            // The size counts its own four bytes, so it must be at least 4 for the array below to
            // have a non-negative length, and it cannot exceed the file. A size of exactly 4
            // leaves nothing to scan, and the method returns false.
            if (ftypAtomSize < 4 || ftypAtomSize > videoFile.length()) {
                return false;
            }

            // ftypアトムの先頭のみサイズとタイプのデータが無いので、差し引いておく
            srcData = new byte[ftypAtomSize - 4];
            if (is.read(srcData) < srcData.length) {
                // この場合、ftypアトムが完全でないか、Atom SizeまたはAtom Typeが不自然な値である可能性あり
                return false;
            }

            // Steps through the rest of the atom in 4-byte words and ignores a trailing partial
            // word. Offset 0 must be the ftyp type and offset 4 the QuickTime major brand. Offset
            // 8 is passed over, and offsets from 12 on are searched for the Casio brand. For a
            // 24-byte ftyp the array holds 20 bytes, so words at 0, 4, 8, 12 and 16 are read.
            for (int i = 0; i + 4 <= srcData.length; i += 4) {
                int brand = pack(srcData, i, 4, false);

                if (i == 0) {
                    if (brand != TYPE_FILE_TYPE) {
                        return false;
                    } else {
                        isFileTypeFound = true;
                    }
                } else if (i == 4) {
                    if (brand != BRAND_QUICKTIME) {
                        return false;
                    } else {
                        isCompatibleBrandFound = true;
                    }
                } else if (i >= 12) {
                    if (brand == BRAND_CASIO) {
                        isCasio = true;
                        break;
                    }
                }
            }

            // All three flags must be set; reaching the end of the brand list without the Casio
            // brand gives false.
            return isFileTypeFound && isCompatibleBrandFound && isCasio;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Determine whether or not there is QVMI.
     *
     * @param videoFile
     *            (The target file.)
     * @return True if there is QVMI, false otherwise.
     */
    public static boolean isUsedMoves(File videoFile) {
        // QVMI is only reached at top level or inside a chain of moov and udta atoms; atoms of any
        // other type, trak included, are skipped whole.
        boolean isUsedMoves = false;
        RandomAccessFile rsf = null;

        try {
            rsf = new RandomAccessFile(videoFile, "r");

            // current holds the file offset of the header about to be read. After a container
            // header is read, the file pointer already sits 8 bytes further on, so adding 8 keeps
            // the two equal without a seek. Example: an ftyp of size 20 at 0 moves current to 20,
            // and a moov header there moves it to 28, where its first child is read.
            int current = 0;
            byte[] srcData = new byte[8];
            int read;
            while (true) {
                read = rsf.read(srcData);
                if (read != srcData.length) {
                    return false;
                }

                int atomSize = pack(srcData, 0, 4, false);
                // A size below 8, or one that runs past the end of the file, ends the search with
                // false.
                if (!isValidAtomSize(atomSize, current, rsf.length())) {
                    return false;
                }

                int atomType = pack(srcData, 4, 4, false);
                if (atomType == TYPE_MOVIE || atomType == TYPE_USER_DATA) {
                    // moovアトム or udtaアトムの場合、中身を調べたいのでheaderの8byteだけStreamの位置をシフト
                    current += srcData.length;

                } else if (atomType == TYPE_QVMI) {
                    // QVMIが見つかった
                    isUsedMoves = true;
                    break;

                } else {
                    // その他のアトムだった場合、アトムのサイズ分だけ位置をシフト
                    current += atomSize;
                    rsf.seek(current);
                }

                if (read <= 0) {
                    // ここでループアウトするのは大抵の場合正規の状態じゃない
                    break;
                }
            }

            srcData = new byte[pack(srcData, 0, 4, false) - srcData.length];
            rsf.read(srcData);

            return isUsedMoves;
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error the flag is returned as it stood when the error occurred.
            return isUsedMoves;
        } finally {
            if (rsf != null) {
                try {
                    rsf.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the capture frame rate.
     *
     * @param videoFile
     *            (The target file.)
     * @return The capture frame rate.
     */
    public static int getCaptureRate(File videoFile) {
        // Same walk as isUsedMoves: top-level, moov and udta atoms are visited, any other atom is
        // skipped, and the loop ends at the first QVMI header.
        int captureFrameRate = -1;
        RandomAccessFile rsf = null;

        try {
            rsf = new RandomAccessFile(videoFile, "r");

            int current = 0;
            byte[] srcData = new byte[8];
            int read;
            while (true) {
                read = rsf.read(srcData);
                if (read != srcData.length) {
                    return -1;
                }

                int atomSize = pack(srcData, 0, 4, false);
                if (!isValidAtomSize(atomSize, current, rsf.length())) {
                    return -1;
                }

                int atomType = pack(srcData, 4, 4, false);
                if (atomType == TYPE_MOVIE || atomType == TYPE_USER_DATA) {
                    // moovアトム or udtaアトムの場合、中身を調べたいのでheaderの8byteだけStreamの位置をシフト
                    current += srcData.length;

                } else if (atomType == TYPE_QVMI) {
                    // QVMIが見つかった
                    break;

                } else {
                    // その他のアトムだった場合、アトムのサイズ分だけ位置をシフト
                    current += atomSize;
                    rsf.seek(current);
                }

                if (read <= 0) {
                    // ここでループアウトするのは大抵の場合正規の状態じゃない
                    break;
                }
            }

            // srcData still holds the QVMI header that ended the loop, so its size less 8 is the
            // body length. The body is read from the file pointer, which rests just past the
            // header; a QVMI of size 120 gives a 112-byte body.
            srcData = new byte[pack(srcData, 0, 4, false) - srcData.length];
            read = rsf.read(srcData);
            if (read != srcData.length) {
                return -1;
            }

            // The body is parsed for the capture frame rate tag; -1 comes back when the tag or its
            // IFD chain is missing.
            captureFrameRate = getCaptureRateValue(srcData);
            return captureFrameRate;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (rsf != null) {
                try {
                    rsf.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the frame rate.
     *
     * @param videoFile
     *            (The target file.)
     * @return The frame rate.
     */
    public static double getFrameRate(File videoFile) {
        // Frame rate is time scale divided by average frame duration, both taken from the first
        // track whose handler passes the hdlr test. For example, a time scale of 30000 and an
        // average stts delta of 1001 give about 29.97.
        double frameRate = -1.0;
        int timeScale = -1;
        double averageFrameDuration = -1.0;
        RandomAccessFile rsf = null;

        try {
            rsf = new RandomAccessFile(videoFile, "r");

            int current = 0;
            while (true) {
                byte[] srcData = new byte[8];

                int read = rsf.read(srcData);
                if (read != srcData.length) {
                    return -1.0;
                }

                int atomSize = pack(srcData, 0, 4, false);
                if (!isValidAtomSize(atomSize, current, rsf.length())) {
                    return -1.0;
                }

                int atomType = pack(srcData, 4, 4, false);
                // Descends through moov, trak, mdia, minf and stbl, so the mdhd, hdlr and stts of
                // each track are met in file order; udta is not entered here.
                if (atomType == TYPE_MOVIE || atomType == TYPE_TRACK || atomType == TYPE_MEDIA
                        || atomType == TYPE_MEDIA_INFOMATION || atomType == TYPE_SAMPLE_TABLE) {
                    // moov、trak、mdia、minf、stblアトムの場合は、中身を調べたいのでheaderの8byteだけStreamの位置をシフト
                    current += srcData.length;

                } else {
                    // Only the first mdhd after a reset is used. getTimeScale seeks inside the
                    // atom, which is why the skip at the bottom seeks back to an absolute offset.
                    if (atomType == TYPE_MEDIA_HEADER && timeScale == -1) {
                        // mdhdアトムの場合は、TimeScaleを取得
                        timeScale = getTimeScale(rsf, current);
                        if (timeScale < 0) {
                            return -1.0;
                        }

                    } else if (atomType == TYPE_HANDLER_REFERENCE && timeScale != -1) {
                        // hdlrアトムの場合は、data又はvideoのhandlerか否かを調べる
                        byte[] hdlrData = new byte[pack(srcData, 0, 4, false) - srcData.length];
                        // The hdlr body needs 12 bytes so that the component type at offset 4 and
                        // the subtype at offset 8 can be read; a shorter or truncated atom fails
                        // the whole call.
                        if (rsf.read(hdlrData) != hdlrData.length || hdlrData.length < 12) {
                            return -1.0;
                        }

                        int componentType = pack(hdlrData, 4, 4, false);
                        int componentSubType = pack(hdlrData, 8, 4, false);
                        if ((componentType != DATA_HANDLER) && (componentSubType != VIDEO_TRACK)) {
                            // dataでもvideoのhandlerでも無い場合はTimeScaleを無効化
                            timeScale = -1;
                        }

                    } else if (atomType == TYPE_DECODING_TIME_TO_SAMPLE && timeScale != -1) {
                        // sttsアトムの場合は、デコードタイムテーブルから平均フレーム間隔を算出
                        srcData = new byte[pack(srcData, 0, 4, false) - srcData.length];
                        // srcData is replaced by the stts body here. This branch returns on every
                        // path, so the skip below always sees the 8-byte header and adds the
                        // atom's own size.
                        read = rsf.read(srcData);
                        if (read != srcData.length) {
                            return -1.0;
                        }

                        averageFrameDuration = getAverageFrameDuration(srcData);

                        if (timeScale != -1 && averageFrameDuration != -1) {
                            // TimeScaleと平均フレーム間隔が取得できたので、後は算出するのみ
                            frameRate = (double) timeScale / averageFrameDuration;
                            return frameRate;

                        } else {
                            // ここに到達しているという事は、正常な動画じゃない
                            return -1.0;
                        }
                    }

                    // アトムのサイズ分だけ位置をシフト
                    current += pack(srcData, 0, 4, false);
                    // The absolute seek is needed because the hdlr and mdhd branches have moved
                    // the file pointer away from the header end.
                    rsf.seek(current);
                }

                if (read <= 0) {
                    // ここでループアウトするのは大抵の場合正規の状態じゃない
                    break;
                }
            }

            return -1.0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1.0;
        } finally {
            if (rsf != null) {
                try {
                    rsf.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the frame rate ratio.
     *
     * @param videoFile
     *            (The target file.)
     * @return The frame rate ratio.
     */
    public static double getFrameRateRatio(File videoFile) {
        // The ratio of capture rate to playback rate is computed once time scale, average frame
        // duration and capture rate are all positive. mdhd, hdlr and stts come from tracks and the
        // capture rate from the QVMI body, in whichever order they are met.
        int timeScale = -1;
        double averageFrameDuration = -1.0;
        int captureFrameRate = -1;
        // trakOffset holds the end offset of the trak being walked, so the walk can leave that
        // trak after its stts.
        int trakOffset = 0;
        RandomAccessFile rsf = null;

        try {
            rsf = new RandomAccessFile(videoFile, "r");

            int current = 0;
            while (true) {
                byte[] srcData = new byte[8];

                int read = rsf.read(srcData);
                if (read != srcData.length) {
                    return -1.0;
                }

                int atomSize = pack(srcData, 0, 4, false);
                if (!isValidAtomSize(atomSize, current, rsf.length())) {
                    return -1.0;
                }

                int atomType = pack(srcData, 4, 4, false);
                // Unlike getFrameRate, this walk enters udta so that QVMI can be reached, and it
                // handles trak separately to record where the trak ends.
                if (atomType == TYPE_MOVIE || atomType == TYPE_MEDIA
                        || atomType == TYPE_MEDIA_INFOMATION || atomType == TYPE_SAMPLE_TABLE
                        || atomType == TYPE_USER_DATA) {
                    // moov、mdia、minf、stbl、udtaアトムの場合は、中身を調べたいのでheaderの8byteだけStreamの位置をシフト
                    current += srcData.length;

                } else if (atomType == TYPE_TRACK) {
                    // trakアトムの場合、trakアトムの次のアトムのオフセットを保持しておく
                    trakOffset = current + pack(srcData, 0, 4, false);
                    // Entering the trak still only moves past its 8-byte header, so its children
                    // are read next.
                    current += srcData.length;

                } else {
                    // The timeScale == -1 guard keeps later tracks' mdhd atoms from overwriting a
                    // time scale that was kept.
                    if (atomType == TYPE_MEDIA_HEADER && timeScale == -1) {
                        // mdhdアトムの場合は、
                        // 録画フレームレートの値からフレームレート比を算出するのに必要なTimeScaleを取得
                        timeScale = getTimeScale(rsf, current);
                        if (timeScale < 0) {
                            return -1.0;
                        }

                    } else if (atomType == TYPE_HANDLER_REFERENCE && timeScale != -1 && averageFrameDuration < 0) {
                        // hdlrアトムの場合は、data又はvideoのhandlerか否かを調べる
                        byte[] hdlrData = new byte[pack(srcData, 0, 4, false) - srcData.length];
                        if (rsf.read(hdlrData) != hdlrData.length || hdlrData.length < 12) {
                            return -1.0;
                        }

                        int componentType = pack(hdlrData, 4, 4, false);
                        int componentSubType = pack(hdlrData, 8, 4, false);
                        // timeScale is kept if the component type is dhlr or the subtype is vide,
                        // and cleared only when both differ; the next track's mdhd is then read.
                        // Once the video track's stts is read, later tracks (an audio track) are
                        // passed over, so their hdlr and stts leave the video's values alone.
                        if ((componentType != DATA_HANDLER) && (componentSubType != VIDEO_TRACK)) {
                            // dataでもvideoのhandlerでも無い場合はTimeScaleを無効化
                            timeScale = -1;
                        }

                    } else if (atomType == TYPE_DECODING_TIME_TO_SAMPLE && timeScale != -1 && averageFrameDuration < 0) {
                        // sttsアトムの場合は、
                        // 録画フレームレートの値からフレームレートの比を算出するのに必要なデコードタイムテーブルから平均フレーム間隔を算出
                        byte[] sttsData = new byte[pack(srcData, 0, 4, false) - srcData.length];
                        if (rsf.read(sttsData) != sttsData.length) {
                            return -1.0;
                        }

                        // A negative result means an empty or malformed table and fails the whole
                        // call.
                        averageFrameDuration = getAverageFrameDuration(sttsData);
                        if (averageFrameDuration < 0) {
                            return -1.0;
                        }

                        // trakアトムにループアウトして再検索
                        if (trakOffset <= current) {
                            return -1.0;
                        }
                        // After the stts, the rest of this trak is skipped and the walk resumes at
                        // its end, where later traks or a udta holding QVMI may follow. The guard
                        // above returns -1.0 when that end is not past the current position, so
                        // the walk never moves backwards. A QVMI read already (a udta before the
                        // trak, as copyFile puts it) leaves the check below to return the result.
                        if (captureFrameRate <= 0) {
                            current = trakOffset;
                            rsf.seek(current);
                            continue;
                        }

                    } else if (atomType == TYPE_QVMI) {
                        // QVMIが見つかった
                        byte[] qvmiData = new byte[pack(srcData, 0, 4, false) - srcData.length];
                        if (rsf.read(qvmiData) != qvmiData.length) {
                            return -1.0;
                        }

                        // A QVMI whose body lacks the tag leaves captureFrameRate at -1, so the
                        // walk carries on and the check below stays false.
                        captureFrameRate = getCaptureRateValue(qvmiData);
                    }

                    // This check runs after every non-container atom, so the result is returned as
                    // soon as the last of the three values arrives. Example: time scale 30000,
                    // average duration 1001 and capture rate 240 give a = 30000 / (1001 / 1001) =
                    // 30000 and b = 240000, for a ratio of 8.0.
                    if (captureFrameRate > 0 && timeScale > 0 && averageFrameDuration > 0) {
                        double a = (double) timeScale / (averageFrameDuration / QV_FRAME_DURATION);
                        double b = captureFrameRate * 1000;
                        return b / a;
                    }

                    // アトムのサイズ分だけ位置をシフト
                    current += pack(srcData, 0, 4, false);
                    // The QVMI, hdlr and mdhd branches move the file pointer, so the next header
                    // is reached by seeking to its absolute offset.
                    rsf.seek(current);
                }

                if (read <= 0) {
                    // ここでループアウトするのは大抵の場合正規の状態じゃない
                    break;
                }
            }

            return -1.0;
        }  catch (IOException e) {
            e.printStackTrace();
            return -1.0;
        } finally {
            if (rsf != null) {
                try {
                    rsf.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects an stts body: 4 bytes of version and flags, a 4-byte entry count, then 8-byte
     * entries of sample count and sample delta, all big-endian. The mean delta is total time
     * divided by total samples, so entries (10, 1000) and (10, 2000) give 30000 / 20 = 1500.
     */
    private static double getAverageFrameDuration(byte[] srcData) {
        double averageFrameDuration;
        double frameCount = 0;
        double readingPoints = 0;

        // stts情報が存在するエントリー数
        int version_flags = 4;
        if (srcData.length < version_flags + 4) {
            return -1.0;
        }
        int numberOfEntries = pack(srcData, version_flags, 4, false);
        // The count must be positive and every entry must fit in the array, so the loop never
        // reads past its end; a 24-byte body allows at most two entries.
        if (numberOfEntries <= 0 || numberOfEntries > (srcData.length - version_flags - 4) / 8) {
            return -1.0;
        }

        // stts情報の先頭アドレス
        int pos = version_flags + 4;

        // stts情報からフレームカウントと読み取りポイントを算出
        // sample_countとsample_deltaで構成
        for (int i = 0; i < numberOfEntries; i++) {
            int sample_count = pack(srcData, pos, 4, false);
            pos += 4;
            int sample_delta = pack(srcData, pos, 4, false);
            pos += 4;
            // An entry with a zero count or a zero delta adds nothing to either total.
            if ((sample_count == 0) || (sample_delta == 0)) {
                continue;
            }
            frameCount += sample_count;
            readingPoints += (double) (sample_count * sample_delta);
        }

        // If every entry was skipped, both totals stay zero and -1.0 is returned.
        if ((frameCount == 0) || (readingPoints == 0)) {
            // フレームカウントまたは読み取りポイントが不自然である場合は、エラー
            return -1.0;

        } else {
            // 平均フレーム間隔を算出
            averageFrameDuration = readingPoints / frameCount;
            return averageFrameDuration;
        }
    }

    /**
     * The tag's 4-byte value is split into an upper and a lower 16-bit number, since ByteBuffer
     * writes big-endian by default. When the lower half is zero the upper half is the rate, so
     * 0x00F00000 yields 240. Otherwise the two halves are averaged and truncated, so upper 240 and
     * lower 120 yield 180.
     */
    private static int getCaptureRateValue(byte[] srcData) {
        int r = -1;
        int value = getTagValue(srcData, TAG_CAPTURE_FRAME_RATE);
        if (value != -1) {
            byte[] b = ByteBuffer.allocate(4).putInt(value).array();

            if (b[2] == 0 && b[3] == 0) {
                // フレームレート値（後）が0なら、前を採用
                r = pack(b, 0, 2, false);
            } else {
                // それ以外はフレームレート値（前）とフレームレート値（後）の平均値を算出
                r = (int)(((double)(pack(b, 0, 2, false) + pack(b, 2, 2, false)) / 2.0d));
            }
        }
        // -1 is returned when the tag lookup fails.
        return r;
    }

    /**
     * The QVMI body must start with the QVMI type value and two zero bytes, followed at offset 6
     * by the offset of the first IFD; all offsets count from the start of the array. The tag is
     * looked for first in that IFD, then in the IFD named by its Exif pointer tag, then in the IFD
     * named by the Exif IFD's maker note pointer tag.
     */
    private static int getTagValue(byte[] srcData, int tagId) {
        int n = -1;

        // ByteOffset == 0
        int byteOffset = 0;
        // Ten bytes cover the 4-byte type, the 2-byte zero field and the 4-byte first IFD offset.
        if (srcData.length < 10) {
            return n;
        }
        if (pack(srcData, byteOffset, 4, false) != TYPE_QVMI ||
            pack(srcData, byteOffset + 4, 2, false) != TAG_QVCI_HEADER_LOWER) {

            return n;
        }

        // ByteOffset == 6
        byteOffset += 6;

        // 先頭IFDのオフセット
        int offset = pack(srcData, byteOffset, 4, false);

        // 先頭IFDからタグを検索
        n = getOffsetValue(srcData, offset, tagId);
        // A value counts as found only when it is non-negative. A tag whose 4-byte value has its
        // top bit set is therefore treated like a missing one, and the search moves on.
        if (n >= 0) {
            return n;
        }

        // 先頭IFDに無ければExif IFDへ
        offset = getOffsetValue(srcData, offset, TAG_EXIF_IFD_POINTER);
        if (offset == -1) {
            return -1;
        }

        n = getOffsetValue(srcData, offset, tagId);
        if (n >= 0) {
            return n;
        }

        // Exif IFDにも無ければmakerNote (QVCI) IFDへ
        offset = getOffsetValue(srcData, offset, TAG_QVCI_IFD_POINTER);
        if (offset == -1) {
            return -1;
        }

        n = getOffsetValue(srcData, offset, tagId);
        if (n >= 0) {
            return n;
        }

        return -1;
    }

    /**
     * Reads one IFD: an optional 6-byte header of the QVC value and three zero bytes, then a
     * 2-byte entry count, then 12-byte entries. Each entry's first two bytes are the tag, and its
     * last four bytes are returned as the value.
     */
    private static int getOffsetValue(byte[] srcData, int offset, int tagId) {
        // Rejects offsets that leave no room for the 2-byte count, including the -1 passed on from
        // a failed lookup.
        if (offset < 0 || offset > srcData.length - 2) {
            return -1;
        }

        // "QVC"ヘッダーがある場合は、ヘッダーの6byteを読み飛ばす
        if (offset <= srcData.length - 6 &&
            pack(srcData, offset, 3, false) == TAG_QVCI_HEADER_UPPER &&
            pack(srcData, offset + 3, 3, false) == TAG_QVCI_HEADER_LOWER) {

            offset += 6;
        }

        if (offset > srcData.length - 2) {
            return -1;
        }

        int n = pack(srcData, offset, 2, false);
        offset += 2;

        // 12byte単位のエントリーからタグを検索し、値を返す
        int i;
        // An entry that would run past the array stops the scan, so an inflated count cannot cause
        // an out-of-range read. Example: with the count at offset 10, entry 1 starts at 12 + 12 =
        // 24 and needs bytes up to 35.
        for (i = 0; i < n; i++) {
            int offsetTag = offset + i * 12;
            if (offsetTag > srcData.length - 12) {
                break;
            }
            int tag = pack(srcData, offsetTag, 2, false);

            if (tag == tagId) {
                return pack(srcData, offsetTag + 8, 4, false);
            }
        }

        return -1;
    }

    /**
     * current is the file offset of the mdhd header. The time scale sits 20 bytes in, after the
     * 8-byte header and 4 bytes each of version/flags, creation time and modification time. The
     * file pointer is left 24 bytes past current, so callers seek before going on.
     */
    private static int getTimeScale(RandomAccessFile rsf, int current) {
        // 開始アドレスは、"mdhd"の先頭アドレスを指している
        int pos = current + 20;

        byte[] srcData = new byte[4];

        try {
            rsf.seek(pos);
            int read = rsf.read(srcData);
            if (read != srcData.length) {
                return -1;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        // A value with the top bit set comes back negative, which both callers treat as failure.
        int timeScale = pack(srcData, false);
        return timeScale;
    }

    /**
     * Sizes below 8 cannot hold a header, so 0 and 1 fail, as does any size that ends past the
     * file length; atomOffset is the header's own offset.
     */
    private static boolean isValidAtomSize(int atomSize, long atomOffset, long fileLength) {
        return atomSize >= 8 && atomOffset + atomSize <= fileLength;
    }

    /**
     * Packs the whole array, so a 4-byte array gives one 32-bit value.
     */
    private static int pack(byte[] srcData, boolean isLittleEndian) {
        return pack(srcData, 0, srcData.length, isLittleEndian);
    }

    /**
     * Builds an int from size bytes by shifting in one byte at a time. It starts at offset, or at
     * the last byte and moves backwards when little-endian. Big-endian bytes 00 00 75 30 give
     * 30000. Three bytes fill the low 24 bits, as getOffsetValue uses, while more than four would
     * shift the first ones out.
     */
    private static int pack(byte[] srcData, int offset, int size, boolean isLittleEndian) {
        int outInteger = 0;

        int mask = 0xff;
        int increment = 1;

        if (isLittleEndian) {
            offset += size - 1;
            increment = -1;
        }

        while (size-- > 0) {
            // Masking with 0xff stops a negative byte from sign-extending over the bits already
            // packed.
            outInteger = (outInteger << 8) | (srcData[offset] & mask);
            offset += increment;
        }

        return outInteger;
    }
}
