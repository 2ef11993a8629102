/*
 * Reads and writes vendor metadata carried in a QuickTime/MP4 file: an atom of type TYPE_QVMI
 * inside the moov and udta containers. Each reader opens the file, walks atom headers until it
 * meets that atom, and loads its payload. getTagValue then looks up tags in the TIFF-style
 * directories inside the payload, and small extractors turn each 4-byte tag value into a number.
 * copyFile goes the other way: it copies a source file and writes a payload, such as one from
 * getQvmiArray, into a new udta atom placed right after the movie header. No state is shared
 * between calls.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

/**
 * Every member is static, and each file handle is opened and closed within a single call.
 */
public class WWUtility {
	
	/**
	 * Atom types and tags are compared as big-endian ints built by pack, so each constant holds
	 * its type bytes in file order.
	 */
	private static final int TYPE_FILE_TYPE = 0x66747970;
	private static final int TYPE_MOVIE = 0x6d6f6f76;
	private static final int TYPE_USER_DATA = 0x75647461;
	private static final int TYPE_QVMI = 0x51564d49;
	/**
	 * Directory tags whose values are offsets of further directories inside the payload;
	 * getTagValue follows them in the order EXIF, then QVCI.
	 */
	private static final int TAG_QVCI_IFD_POINTER = 0x927C;
	private static final int TAG_EXIF_IFD_POINTER = 0x8769;
	/**
	 * getOffsetValue skips a 6-byte directory prefix whose first three bytes equal UPPER and whose
	 * next three equal LOWER.
	 */
	private static final int TAG_QVCI_HEADER_UPPER = 0x515643;
	private static final int TAG_QVCI_HEADER_LOWER = 0x00;
	/**
	 * Its value packs one rate in the upper 16 bits and, optionally, a second in the lower 16; see
	 * getCaptureRateValue.
	 */
	private static final int TAG_CAPTURE_FRAME_RATE = 0x4001;
	private static final int TYPE_MOVIE_HEADER = 0x6d766864;
	private static final int TYPE_TRACK = 0x7472616b;
	private static final int TYPE_HANDLER_REFERENCE = 0x68646c72;
	private static final int TYPE_MEDIA = 0x6d646961;
	private static final int VIDEO_TRACK = 0x76696465;
	private static final int TYPE_MEDIA_INFOMATION = 0x6d696e66;
	private static final int TYPE_SAMPLE_TABLE = 0x7374626c;
	private static final int TYPE_DECODING_TIME_TO_SAMPLE = 0x73747473;
	private static final int TYPE_MEDIA_HEADER = 0x6d646864;
	private static final int DATA_HANDLER = 0x64686c72;
	private static final int BRAND_QUICKTIME = 0x71742020;
	private static final int BRAND_CASIO = 0x63617176;
	private static final int TYPE_FREE = 0x66726565;
	private static final int QV_FRAME_DURATION = 1001;
	private static final int SCENE_IMAGE = 0x301b;

	/**
	 *
	 * @param file
	 * @return null if file does not have Exilim multi-motion metadata.
	 *      	null if file does not have QVMI box block.
	 *      	null if the recording model is not an EX-SA or the move mode is not 5.
	 */
	public static WWVideoInfo checkVideo_(File file) {
		// Stays null on every failure path, including a caught IOException, and is set only when
		// both the device-name check and the move-mode check pass.
		WWVideoInfo objWTVideoInfo = null;
		RandomAccessFile randomAccessFile = null;
		boolean containsQvci = false;
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			byte[] atomHeader = new byte[8];
			int count = 0;
			// Scans atom headers, descending into moov and udta by moving past only their 8-byte
			// header and skipping any other atom by its size. Example: ftyp of 32 at 0 gives count
			// 32, moov gives 40, mvhd of 108 gives 148, udta gives 156, then QVMI breaks with
			// count 156 and its payload at 164.
			while (true) {
				int length = randomAccessFile.read(atomHeader);
				if (length != atomHeader.length) {
					return null;
				}
				int atomType = pack(atomHeader, 4, 4, false);
				if (atomType == TYPE_MOVIE) {
					// descend into the container atom
					count = count + 8;
				} else if (atomType == TYPE_USER_DATA) {
					count = count + 8;
				} else if (atomType == TYPE_QVMI) {
					containsQvci = true;
					break;
				} else {
					// Sizes below 8, including the special values 0 and 1, are rejected, because
					// they would not move the seek past the current header and the loop would
					// never advance.
					int atomSize = pack(atomHeader, 0, 4, false);
					if (atomSize < atomHeader.length) {
						return null;
					}
					count = count + atomSize;
					randomAccessFile.seek(count);
				}
				if (length <= 0) {
					break;
				}
			}

            if (containsQvci) {
                byte[] bytesQvci = null;
                // atomHeader still holds the QVMI header, because the loop breaks right after
                // reading it.
                int atomSize = pack(atomHeader, 0, 4, false);
                int qvciSize = atomSize - atomHeader.length;
                // Rejects a negative payload size and one longer than the rest of the file before
                // allocating the buffer.
                if (qvciSize < 0 || qvciSize > randomAccessFile.length() - randomAccessFile.getFilePointer()) {
                    return null;
                }
                bytesQvci = new byte[qvciSize];
                int length = randomAccessFile.read(bytesQvci);
                if (length == bytesQvci.length) {
                    String deviceName = null;
                    // The value of tag 0x0110 is an offset from the payload start, which is count
                    // + 8 because count points at the QVMI header.
                    int offSet = getTagValue(bytesQvci, 0x0110);
                    if (offSet != -1) {
                        randomAccessFile.seek(count + 8 + offSet);
                        byte[] bytesDeviceName = new byte[10];
                        randomAccessFile.read(bytesDeviceName);
                        // The 10 bytes are decoded whole, so padding may follow the name;
                        // contains() still matches a shorter model string inside it.
                        deviceName = new String(bytesDeviceName, "UTF-8");
                    }
                    // -1 when the tag is missing, which never equals 5.
                    int moveMode = getMoveMode(bytesQvci);

                    // List of devices supported movemode 0x05
                    if (!TextUtils.isEmpty(deviceName)
                            && deviceName.contains("EX-SA") && moveMode == 5) {
                        // Created only here, so any file that fails either check yields null
                        // rather than a partly filled object.
                        objWTVideoInfo = new WWVideoInfo();
                        int video_scene = getSceneImage(bytesQvci);
                        int subject_area = getSubjectArea(bytesQvci);
                        int captureRateValue = getCaptureRateValue(bytesQvci);
                        // update data
                        objWTVideoInfo.scene_image = video_scene;
                        objWTVideoInfo.subject_area = subject_area;
                        // Stored as text; it reads "-1" when the capture-rate tag is absent.
                        objWTVideoInfo.video_fps = String.valueOf(captureRateValue);
                        objWTVideoInfo.videoOffsetTimeUs = getVideoOffset(bytesQvci);
                    }
                }
            }
        } catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return objWTVideoInfo;
	}

    /**
     * Uses the same atom scan as checkVideo_ but skips the device and mode checks, returning -1
     * when the file, atom or tag is missing.
     */
    public static int getVideoSceneImage(File videofile) {
        int sceneImage = -1;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(videofile, "r");
            byte[] atomHeader = new byte[8];
            int count = 0;
            while (true) {
                int length = randomAccessFile.read(atomHeader);
                if (length != atomHeader.length) {
                    return sceneImage;
                }
                int atomType = pack(atomHeader, 4, 4, false);
                if (atomType == TYPE_MOVIE) {
                    count = count + 8;
                } else if (atomType == TYPE_USER_DATA) {
                    count = count + 8;
                } else if (atomType == TYPE_QVMI) {
                    break;
                } else {
                    int atomSize = pack(atomHeader, 0, 4, false);
                    if (atomSize < atomHeader.length) {
                        return sceneImage;
                    }
                    count = count + atomSize;
                    randomAccessFile.seek(count);
                }
                if (length <= 0) {
                    break;
                }
            }

            byte[] bytesQvci = null;
            int atomSize = pack(atomHeader, 0, 4, false);
            int qvciSize = atomSize - atomHeader.length;
            if (qvciSize < 0 || qvciSize > randomAccessFile.length() - randomAccessFile.getFilePointer()) {
                return sceneImage;
            }
            bytesQvci = new byte[qvciSize];
            int length = randomAccessFile.read(bytesQvci);
            if (length == bytesQvci.length) {
                // getSceneImage itself returns -1 when the tag is absent, so both failure kinds
                // look alike to the caller.
                sceneImage = getSceneImage(bytesQvci);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sceneImage;
    }

    /**
     * Returns -1 when the atom cannot be read, but 0 when the atom is present without tag 0x4040,
     * because getVideoOffset defaults to 0.
     */
    public static int getVideoOffsetTimeUs(File videofile) {
        int videoOffsetUs = -1;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(videofile, "r");
            byte[] atomHeader = new byte[8];
            int count = 0;
            while (true) {
                int length = randomAccessFile.read(atomHeader);
                if (length != atomHeader.length) {
                    return videoOffsetUs;
                }
                int atomType = pack(atomHeader, 4, 4, false);
                if (atomType == TYPE_MOVIE) {
                    count = count + 8;
                } else if (atomType == TYPE_USER_DATA) {
                    count = count + 8;
                } else if (atomType == TYPE_QVMI) {
                    break;
                } else {
                    int atomSize = pack(atomHeader, 0, 4, false);
                    if (atomSize < atomHeader.length) {
                        return videoOffsetUs;
                    }
                    count = count + atomSize;
                    randomAccessFile.seek(count);
                }
                if (length <= 0) {
                    break;
                }
            }

            byte[] bytesQvci = null;
            int atomSize = pack(atomHeader, 0, 4, false);
            int qvciSize = atomSize - atomHeader.length;
            if (qvciSize < 0 || qvciSize > randomAccessFile.length() - randomAccessFile.getFilePointer()) {
                return videoOffsetUs;
            }
            bytesQvci = new byte[qvciSize];
            int length = randomAccessFile.read(bytesQvci);
            if (length == bytesQvci.length) {
                videoOffsetUs = getVideoOffset(bytesQvci);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return videoOffsetUs;
    }

    /**
     * Same scan as the other readers; returns the upper 16 bits of tag 0x4021, or -1.
     */
    public static int getVideoSubjectArea(File videofile) {
        int subjectArea = -1;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(videofile, "r");
            byte[] atomHeader = new byte[8];
            int count = 0;
            while (true) {
                int length = randomAccessFile.read(atomHeader);
                if (length != atomHeader.length) {
                    return subjectArea;
                }
                int atomType = pack(atomHeader, 4, 4, false);
                if (atomType == TYPE_MOVIE) {
                    count = count + 8;
                } else if (atomType == TYPE_USER_DATA) {
                    count = count + 8;
                } else if (atomType == TYPE_QVMI) {
                    break;
                } else {
                    int atomSize = pack(atomHeader, 0, 4, false);
                    if (atomSize < atomHeader.length) {
                        return subjectArea;
                    }
                    count = count + atomSize;
                    randomAccessFile.seek(count);
                }
                if (length <= 0) {
                    break;
                }
            }

            byte[] bytesQvci = null;
            int atomSize = pack(atomHeader, 0, 4, false);
            int qvciSize = atomSize - atomHeader.length;
            if (qvciSize < 0 || qvciSize > randomAccessFile.length() - randomAccessFile.getFilePointer()) {
                return subjectArea;
            }
            bytesQvci = new byte[qvciSize];
            int length = randomAccessFile.read(bytesQvci);
            if (length == bytesQvci.length) {
                subjectArea = getSubjectArea(bytesQvci);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return subjectArea;
    }

    /**
     * Returns the full 32-bit tag value, or 0 when the tag is missing.
     */
    private static int getVideoOffset(byte[] bytesQvci) {
        int rawData = 0;

        int offSet = getTagValue(bytesQvci, 0x4040);
        if (offSet == -1) {
            return rawData;
        }

        // Writing the int big-endian and packing it back big-endian yields the same int.
        byte[] bytes = ByteBuffer.allocate(4).putInt(offSet).array();
        rawData = pack(bytes, 0, 4, false);

        return rawData;
    }

    /**
     * Returns the upper 16 bits of the tag value. Example: value bytes 00 05 00 00 make
     * 0x00050000, whose first two bytes give 5.
     */
    private static int getMoveMode(byte[] bytesQvci) {
		int moveMode = -1;

		int offSet = getTagValue(bytesQvci, 0x4003);
		if (offSet == -1) {
			return moveMode;
		}

        ByteBuffer byteBuffer = ByteBuffer.allocate(4).putInt(offSet);
        byte[] bytes = byteBuffer.array();
        moveMode = pack(bytes, 0, 2, false);

		return moveMode;
	}

    /**
     * Like getMoveMode, takes the upper 16 bits of the tag value, or -1 when the tag is absent.
     */
    private static int getSubjectArea(byte[] bytesQvci) {
        // get subject area
        int subjectArea = -1;
        int offSet = getTagValue(bytesQvci, 0x4021);
        if (offSet == -1) {
            return subjectArea;
        }


        ByteBuffer byteBufferSubjectArea = ByteBuffer.allocate(4).putInt(offSet);
        byte[] bytesSubjectArea = byteBufferSubjectArea.array();
        subjectArea = pack(bytesSubjectArea, 0, 2, false);

        return subjectArea;
    }

    /**
     * Upper 16 bits of the SCENE_IMAGE tag value, or -1.
     */
    private static int getSceneImage(byte[] bytesQvci) {
        // get Scene Image
        int sceneImage = -1;
        int offSet = getTagValue(bytesQvci, SCENE_IMAGE);
        if (offSet == -1) {
            return sceneImage;
        }


        ByteBuffer byteBufferSceneImage = ByteBuffer.allocate(4).putInt(offSet);
        byte[] bytesSceneImage = byteBufferSceneImage.array();
        sceneImage = pack(bytesSceneImage, 0, 2, false);

        return sceneImage;
    }

    private static int getCaptureRateValue(byte[] bytesQvci) {
        int captureRate = -1;
        int offSet = getTagValue(bytesQvci, TAG_CAPTURE_FRAME_RATE);
        if (offSet == -1) return captureRate;

        byte[] bytesCapRate = ByteBuffer.allocate(4).putInt(offSet).array();
        // When the lower half is zero, the upper half alone is the rate. Otherwise the two halves
        // are averaged with integer division: 240 and 30 give (240 + 30) / 2 = 135.
        if (bytesCapRate[2] == 0 && bytesCapRate[3] == 0) {
            captureRate = pack(bytesCapRate, 0, 2, false);
        } else {
            int highSpeedFps = pack(bytesCapRate, 0, 2, false);
            int playbackFps = pack(bytesCapRate, 2, 2, false);
            captureRate = (highSpeedFps + playbackFps) / 2;
        }
        return captureRate;
    }

	/**
	 * Payload layout: four bytes equal to TYPE_QVMI, two bytes that must be zero, then a 4-byte
	 * offset of the first directory. Returns the tag's 4-byte value, or -1 for a short buffer, a
	 * wrong marker, a missing tag or a negative value.
	 */
	private static int getTagValue(byte[] bytesQvci, int tagToFind) {
		int offSet = -1;
		if (bytesQvci.length < 10) {
			return offSet;
		}
		int type = pack(bytesQvci, 0, 4, false);
		if (type == TYPE_QVMI) {
			int endConstant = pack(bytesQvci, 4, 2, false);
			if (endConstant == 0) {
				int tiffOffset = pack(bytesQvci, 6, 4, false);

				// Searches the first directory, then the directory named by its EXIF pointer, then
				// the one named by that directory's QVCI pointer, stopping at the first hit.
				offSet = getOffsetValue(bytesQvci, tiffOffset, tagToFind);
				if (offSet < 0) {
					int tempOffset = getOffsetValue(bytesQvci, tiffOffset,
							TAG_EXIF_IFD_POINTER);
					if (tempOffset != -1) {
						offSet = getOffsetValue(bytesQvci, tempOffset,
								tagToFind);
						if (offSet < 0) {
							tempOffset = getOffsetValue(bytesQvci, tempOffset,
									TAG_QVCI_IFD_POINTER);
							if (tempOffset != -1) {
								offSet = getOffsetValue(bytesQvci, tempOffset,
										tagToFind);
							}
						}
					}
				}
			}
		}
		// A value with the top bit set packs to a negative int and is reported as -1, the same as
		// a missing tag.
		if (offSet < 0) {
			offSet = -1;
		}
		return offSet;
	}

	/**
	 * Reads one directory at startPoint: an optional 6-byte prefix, a 2-byte entry count, then
	 * 12-byte entries of tag(2), type(2), count(4) and value(4). Returns the value field of the
	 * first entry whose tag matches, or -1.
	 */
	private static int getOffsetValue(byte[] ifdTag, int startPoint, int tagHex) {
		int offset = -1;
		// The prefix is checked only when six bytes are available, so a short directory is read
		// from startPoint unchanged.
		if (isInRange(ifdTag, startPoint, 6)) {
			int headerData = pack(ifdTag, startPoint, 3, false);
			if (headerData == TAG_QVCI_HEADER_UPPER) {
				int endData = pack(ifdTag, startPoint + 3, 3, false);
				if (endData == TAG_QVCI_HEADER_LOWER) {
					startPoint = startPoint + 6;
				}
			}
		}
		if (!isInRange(ifdTag, startPoint, 2)) {
			return offset;
		}
		int countEntry = pack(ifdTag, startPoint, 2, false);
		// Read the 12-byte entries, looking for the desired tag.
		startPoint = startPoint + 2;
		// Example: entries begin 2 bytes after the count, so with the count at 8 the entries sit
		// at 10, 22 and 34.
		for (int entry = 0; entry < countEntry; entry++) {
			int entryPoint = startPoint + (entry * 12);
			// A count larger than the buffer holds ends the scan at the first entry that starts
			// past the end, instead of reading out of range.
			if (!isInRange(ifdTag, entryPoint, 2)) {
				break;
			}
			int curTag = pack(ifdTag, entryPoint, 2, false);
			if (curTag == tagHex) {
				// A tag that matches but whose value field runs past the buffer counts as not
				// found.
				if (!isInRange(ifdTag, entryPoint + 8, 4)) {
					return -1;
				}
				offset = pack(ifdTag, entryPoint + 8, 4, false);
				return offset;
			}
		}
		return offset;
	}

	private static boolean isInRange(byte[] bytes, int offset, int length) {
		// Comparing offset with bytes.length - length, rather than offset + length with
		// bytes.length, cannot overflow int for large offsets.
		return offset >= 0 && length >= 0 && offset <= bytes.length - length;
	}

	/**
	 * Builds an unsigned value from up to 4 bytes; longer lengths shift the first bytes out.
	 * Example: 01 02 03 04 gives 0x01020304, or 0x04030201 when littleEndian is true.
	 */
	private static int pack(byte[] bytes, int offset, int length,
			boolean littleEndian) {
		int step = 1;
		if (littleEndian) {
			offset += length - 1;
			step = -1;
		}
		int value = 0;
		while (length-- > 0) {
			value = (value << 8) | (bytes[offset] & 0xFF);
			offset += step;
		}
		return value;
	}

	/**
	 * Packs the whole array; callers pass 4-byte arrays here.
	 */
	private static int pack(byte[] bytes, boolean littleEndian) {
		return pack(bytes, 0, bytes.length, littleEndian);
	}

	/**
	 * @param sourceFile Original video source file without multi-motion metadata
	 * @param destFile Exilim multi-motion metadata inserted file
	 * @param bytes Exilims edit info data got from QvmiArray
	 */
	public static double copyFile(File sourceFile, File destFile, byte [] bytes) {
		// Returns the elapsed time in milliseconds; each -1 return skips the timing, but the
		// finally block still closes both streams.
		long videoProcessingStartTime = System.nanoTime();
		InputStream in = null;
		OutputStream out = null;
		// bytes plus an 8-byte udta header and an 8-byte QVMI header; the moov size grows by this
		// amount.
		int udtaSize = bytes.length + 8 + 8;
		try {

			in = new BufferedInputStream(new FileInputStream(
					sourceFile));
			out = new BufferedOutputStream(
					new FileOutputStream(destFile));
			byte[] atomHeader = new byte[8];
			byte[] byteBuffer = new byte[4 * 1024];
			// write ftyp header
			int length = in.read(atomHeader, 0, atomHeader.length);
			if (length < atomHeader.length) {
				return -1;
			}
			out.write(atomHeader, 0, atomHeader.length);
			int atomDataLength = pack(atomHeader, 0, 4, false) - 8;
			if (atomDataLength < 0 || atomDataLength > byteBuffer.length) {
				return -1;
			}

			int readLegth = in.read(byteBuffer, 0, atomDataLength);
			if (readLegth != -1) {
				out.write(byteBuffer, 0, readLegth);
			}

			// copy top-level atoms until the moov header
			while (readLegth != -1) {
				readLegth = in.read(atomHeader, 0, atomHeader.length);
				if (readLegth != atomHeader.length) {
					return -1.0;
				}
				atomDataLength = pack(atomHeader, 0, 4, false) - 8;
				int atomType = pack(atomHeader, 4, 4, false);
				if (atomType == TYPE_MOVIE) {
					// write moov size and header size
					byte[] bytesSize = ByteBuffer.allocate(4).putInt(pack(atomHeader, 0, 4, false) + udtaSize).array();
					atomHeader[0] = bytesSize[0];
					atomHeader[1] = bytesSize[1];
					atomHeader[2] = bytesSize[2];
					atomHeader[3] = bytesSize[3];
					out.write(atomHeader, 0, atomHeader.length);
					break;
				} else {
					out.write(atomHeader, 0, atomHeader.length);
					while (atomDataLength > 0) {
						int curAtomSize;
						if (atomDataLength > byteBuffer.length) {
							curAtomSize = byteBuffer.length;
						} else {
							curAtomSize = atomDataLength;
						}
						readLegth = in.read(byteBuffer, 0, curAtomSize);
						if (readLegth != -1) {
							out.write(byteBuffer, 0, readLegth);
						}
						atomDataLength = atomDataLength - curAtomSize;
					}
				}

			}

			// copy the remaining atoms, inserting udta after mvhd
			while (readLegth > 0) {
				readLegth = in.read(atomHeader, 0, atomHeader.length);
				if (readLegth < 0) {
					break;
				}
				// Bytes cut from a free atom, which the input still holds after it.
				int freeCut = 0;
				if (pack(atomHeader, 4, 4, false) == TYPE_FREE) {
					int freeSize = pack(atomHeader, 0, 4, false);
					// A free atom is shrunk only when more than 16 bytes would remain. Example: a
					// free of 1000 with udtaSize 216 becomes 784, so only 776 body bytes are
					// copied.
					if (freeSize - udtaSize > 16) {
						freeCut = udtaSize;
						// shrink the free atom by the size of the inserted udta
						freeSize = freeSize - udtaSize;
						byte[] bytesFreeSize = ByteBuffer.allocate(4).putInt(freeSize)
								.array();
						atomHeader[0] = bytesFreeSize[0];
						atomHeader[1] = bytesFreeSize[1];
						atomHeader[2] = bytesFreeSize[2];
						atomHeader[3] = bytesFreeSize[3];
					}
				}
				out.write(atomHeader, 0, atomHeader.length);
				// Uses the size as written, so a shrunk free atom copies only its reduced body.
				atomDataLength = pack(atomHeader, 0, 4, false) - 8;
				while (atomDataLength > 0) {
					int curAtomSize;
					if (atomDataLength > byteBuffer.length) {
						curAtomSize = byteBuffer.length;
					} else {
						curAtomSize = atomDataLength;
					}
					readLegth = in.read(byteBuffer, 0, curAtomSize);
					if (readLegth != -1) {
						out.write(byteBuffer, 0, readLegth);
					}
					atomDataLength = atomDataLength - curAtomSize;
				}
				if (pack(atomHeader, 4, 4, false) == TYPE_FREE) {
					// Input still holds the bytes cut from this free atom (none if it was too small
					// to shrink). Reading past them puts the input back at the next atom; a skip
					// would stop at the end of the stream's buffer.
					in.read(new byte[freeCut]);
				}
				// The new udta goes right after the movie header is copied, so it sits inside
				// moov, whose size was enlarged for it.
				if (pack(atomHeader, 4, 4, false) == TYPE_MOVIE_HEADER) {
					// write udta size and header
					byte[] bytesUdsize = ByteBuffer.allocate(4).putInt(udtaSize)
							.array();
					atomHeader[0] = bytesUdsize[0];
					atomHeader[1] = bytesUdsize[1];
					atomHeader[2] = bytesUdsize[2];
					atomHeader[3] = bytesUdsize[3];
					atomHeader[4] = (byte) 0x75; //u
					atomHeader[5] = (byte) 0x64; //d
					atomHeader[6] = (byte) 0x74; //t
					atomHeader[7] = (byte) 0x61; //a
					out.write(atomHeader, 0, atomHeader.length);

					// write qvmi size and header
					int qvciSize = bytes.length + 8;
					byte[] bytesQvciSize = ByteBuffer.allocate(4).putInt(qvciSize)
							.array();
					atomHeader[0] = bytesQvciSize[0];
					atomHeader[1] = bytesQvciSize[1];
					atomHeader[2] = bytesQvciSize[2];
					atomHeader[3] = bytesQvciSize[3];
					// These bytes match TYPE_QVMI, so checkVideo_ and getQvmiArray can find the
					// written atom.
					atomHeader[4] = (byte) 0x51;
					atomHeader[5] = (byte) 0x56;
					atomHeader[6] = (byte) 0x4d;
					atomHeader[7] = (byte) 0x49;

					out.write(atomHeader, 0, atomHeader.length);
					out.write(bytes, 0, bytes.length);
				}
			}

		} catch (IOException e) {
            e.printStackTrace();
            // Errors are printed and reported as -1 instead of being thrown.
            return -1;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Flushing the buffered output before close pushes the last partial buffer to
                    // destFile.
                    out.flush();
                    out.close();
                }
            } catch (IOException exceptionClose) {
               exceptionClose.printStackTrace();
            }
        }
        long videoProcessingEndTime = System.nanoTime();
        // Elapsed time in milliseconds; an IOException that stopped the copy returned -1 above.
        double videoProcessingTotalTimeInMs = (videoProcessingEndTime - videoProcessingStartTime) / 1E6;
        return videoProcessingTotalTimeInMs;
    }

	/**
	 * Uses the same atom scan as checkVideo_ and returns the raw payload only when it is complete
	 * and starts with the TYPE_QVMI marker followed by two zero bytes; otherwise returns null. The
	 * result has the form copyFile writes back into a new file.
	 */
	public static byte[] getQvmiArray(File fileIn) {
		byte[] bytesQvci = null;
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(fileIn, "r");
			byte[] atomHeader = new byte[8];
			int count = 0;
			while (true) {
				int length = randomAccessFile.read(atomHeader);
				if (length != atomHeader.length) {
					return null;
				}
				int atomType = pack(atomHeader, 4, 4, false);
				if (atomType == TYPE_MOVIE) {
					count = count + 8;
				} else if (atomType == TYPE_USER_DATA) {
					count = count + 8;
				} else if (atomType == TYPE_QVMI) {
					break;
				} else {
					int atomSize = pack(atomHeader, 0, 4, false);
					if (atomSize < atomHeader.length) {
						return null;
					}
					count = count + atomSize;
					randomAccessFile.seek(count);
				}
				if (length <= 0) {
					break;
				}
			}
			// Reuses the header left in atomHeader by the scan's last read.
			int atomSize = pack(atomHeader, 0, 4, false);
			int qvciSize = atomSize - atomHeader.length;
			if (qvciSize < 0 || qvciSize > randomAccessFile.length() - randomAccessFile.getFilePointer()) {
				return null;
			}
			bytesQvci = new byte[qvciSize];
			int length = randomAccessFile.read(bytesQvci);
			// The length check ensures six bytes exist before the marker and the zero field are
			// read.
			if (length == bytesQvci.length && bytesQvci.length >= 6) {
				int type = pack(bytesQvci, 0, 4, false);
				if (type == TYPE_QVMI) {
					int endConstant = pack(bytesQvci, 4, 2, false);
					if (endConstant == 0) {
						return bytesQvci;
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Reads the 4-byte timescale of a movie header atom whose start is at mvhdOffSet, returning -1
	 * on a short read or an IOException.
	 */
	private static int getTimeScale(RandomAccessFile randomAccessFile,
			int mvhdOffSet) {
		int timeScale = -1;
		byte[] bytesTs = new byte[4];
		// Skips the 8-byte atom header plus the 12 bytes of version, flags, creation time and
		// modification time that precede the timescale in a version-0 movie header.
		int seek = 12 + 8;
		int length;
		long offSet = mvhdOffSet + seek;
		try {
			randomAccessFile.seek(offSet);
			length = randomAccessFile.read(bytesTs);
			if (length != bytesTs.length) {
				return timeScale;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return timeScale;
		}
		timeScale = pack(bytesTs, false);
		return timeScale;

	}

	/**
	 * Expects time-to-sample data of version/flags(4), entry count(4), then 8-byte pairs of sample
	 * count and delta, and returns the mean delta weighted by count. Example: (10, 1001) and (2,
	 * 2002) give (10010 + 4004) / 12 ≈ 1167.8.
	 */
	private static double getAverageFrameDuration(byte[] sttsData) {
		double averageDurationFrame = -1;
		int entryCount = pack(sttsData, 4, 4, false);
		if (entryCount <= 0) {
			return averageDurationFrame;
		}
		double sumofCount = 0;
		double multiplicationSum = 0;
		for (int i = 0; i < entryCount; i++) {
			int offset = 8 + (i * 8);
			int sampleCount = pack(sttsData, offset, 4, false);
			offset = offset + 4;
			int delta = pack(sttsData, offset, 4, false);
			// Pairs with a zero count or zero delta are left out of both sums; if none remain, the
			// result is -1.
			if (sampleCount == 0 || delta == 0) {
				continue;
			}
			sumofCount += sampleCount;
			multiplicationSum += (sampleCount * delta);
		}

		if (sumofCount == 0 || multiplicationSum == 0) {
			return averageDurationFrame;
		}

		averageDurationFrame = multiplicationSum / sumofCount;
		return averageDurationFrame;
	}

}
