/*
 * Parses a BVH motion-capture text file in one pass. The HIERARCHY section becomes a tree of Joint
 * objects plus a flat Channel list in file order. The Frames and Frame Time headers of the MOTION
 * section are then read, and each frame line becomes an array of six doubles. openFile fills the
 * shared joint, channel and motion collections, and getBvhFrame maps a time in microseconds to a
 * frame index and wraps that row as BvhFrame and MotionData. The decoder counts as closed while
 * all four collections are null, so closeFile or a failed open must come before the next openFile.
 */
package jp.co.dradania.exilimanalyzerforgolf.bvh;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * BVHファイルの読み込みを提供するクラスです。
 *
 */
public class BvhDecoder {
    private String TAG = "BvhDecoder";

    /**
     * チャンネルの種類を表す列挙型です。
     * BVHファイルは複数のチャンネルを持っています。
     * 各チャンネルは{@link MotionData}における対応する値を持っています。
     */
    public enum ChannelEnum {
        /** X軸回転 */
        X_ROTATION,
        /** Y軸回転 */
        Y_ROTATION,
        /** Z軸回転 */
        Z_ROTATION,
        /** X軸移動 */
        X_POSITION,
        /** Y軸移動 */
        Y_POSITION,
        /** Z軸移動 */
        Z_POSITION
    }

    /**
     * Node of the skeleton tree. index is its position in mJointList and parent is null for ROOT.
     * children stays null for a leaf, site is set only when an End Site block follows, and
     * channels stays null until a CHANNELS line is read inside the joint.
     */
    class Joint {
        public String name;
        public int index;
        public boolean hasSite;
        public float[] offset;
        public Joint parent;
        public ArrayList<Joint> children;
        public float[] site;
        public ArrayList<Channel> channels;
    }

    /**
     * One column of a motion line. index is its position in mChannelList, which follows the order
     * channels appear in the hierarchy; type stays null for a channel name that matches none of
     * the six keywords.
     */
    class Channel {
        ChannelEnum type;
        Joint joint;
        int index;
    }

    /**
     * Lookup by joint name; a repeated name replaces the earlier entry here, while both joints
     * stay in mJointList.
     */
    private HashMap<String, Joint> mJointMap;
    private ArrayList<Joint> mJointList;
    private ArrayList<Channel> mChannelList;
    /**
     * One double[6] per frame, holding only the first six tab-separated values of each motion
     * line.
     */
    private ArrayList<double[]> mMotionArray;
    /**
     * mFrames and mFrameTime are -1 after initValue until the Frames and Frame Time lines are
     * parsed, and they keep their last values after releaseArrays.
     */
    private int mFrames;
    private float mFrameTime;


    /**
     * 指定したファイルパスのBVHを読み込みます。
     * 本メソットの実行に失敗した場合、BvhDecoder内部の各種プロパティは未定義となりますので
     * 再度呼び出してください。
     *
     * @param path ファイルパス
     * @return 成功した場合は{@code 0}、失敗した場合は負の値
     */
    public int openFile(String path) {
        // Only a closed decoder may open; an already-open one is left untouched and gets -1.
        if (!isClosed()) {
            return -1;
        }

        mJointMap = new HashMap<String, Joint>();
        mJointList = new ArrayList<Joint>();
        mChannelList = new ArrayList<Channel>();
        mMotionArray = new ArrayList<double[]>();
        initValue();

        // The collections were already created, so a null path releases them again to restore the
        // closed state.
        if (path == null) {
            releaseArrays();
            return -1;
        }

        try {
            File file = new File(path);
            // The whole file is read into one buffer sized from File.length(), then decoded as
            // UTF-8 and split on LF or CRLF.
            byte[] fileData = new byte[(int)file.length()];

            BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
            is.read(fileData);
            is.close();

            String fileStrings = new String(fileData, "utf-8");
            String[] lines = fileStrings.split("\r?\n");

            int i = 0;
            Stack<Joint> parentStack = new Stack<Joint>();
            Joint parentJoint = null;
            Joint currentJoint = null;
            boolean isEnd = false;

            // Walks the hierarchy line by line until MOTION; running past the last line before
            // MOTION throws on the array index and yields -2.
            while (true) {
                String line;
                try {
                    line = lines[i++];
                    if (line == null) {
                        break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    releaseArrays();
                    return -2;
                }
                // The keyword tests are checked in this order, so a line is classified by the
                // first keyword it contains; a line holding JOINT is never also treated as a
                // brace.
                if (line.indexOf("ROOT") != -1 ||
                        line.indexOf("JOINT") != -1){
                    currentJoint = new Joint();

                    currentJoint.index = mJointList.size();
                    currentJoint.parent = parentJoint;
                    currentJoint.hasSite = false;
                    currentJoint.offset = new float[3];
                    currentJoint.site = new float[3];
                    currentJoint.offset[0] = 0;
                    currentJoint.offset[1] = 0;
                    currentJoint.offset[2] = 0;
                    currentJoint.site[0] = 0;
                    currentJoint.site[1] = 0;
                    currentJoint.site[2] = 0;
                    mJointList.add(currentJoint);

                    if (parentJoint != null) {
                        if (parentJoint.children == null) {
                            parentJoint.children = new ArrayList<Joint>();
                        }
                        parentJoint.children.add(currentJoint);
                    }

                    // The name is the second space-separated token, e.g. "JOINT Chest" gives
                    // "Chest".
                    currentJoint.name = line.split(" ")[1];
                    mJointMap.put(currentJoint.name, currentJoint);

                } else if (line.indexOf("{") != -1) {
                    // Entering a block makes the joint just declared the parent of what follows,
                    // and the previous parent is saved so the matching closing brace can restore
                    // it.
                    parentStack.push(parentJoint);
                    parentJoint = currentJoint;

                } else if (line.indexOf("OFFSET") != -1) {
                    String[] jointStringLine = line.split(" ");
                    float offsetX = Float.parseFloat(jointStringLine[1]);
                    float offsetY = Float.parseFloat(jointStringLine[2]);
                    float offsetZ = Float.parseFloat(jointStringLine[3]);
                    // Inside an End Site block, parentJoint is still the owning joint (set by the
                    // End branch), so this OFFSET fills its site instead of its offset.
                    if (isEnd) {
                        parentJoint.hasSite = true;
                        parentJoint.site[0] = offsetX;
                        parentJoint.site[1] = offsetY;
                        parentJoint.site[2] = offsetZ;
                    } else {
                        parentJoint.offset[0] = offsetX;
                        parentJoint.offset[1] = offsetY;
                        parentJoint.offset[2] = offsetZ;
                    }

                } else {
                    // CHANNELS行も続けて以降の判定を行う
                    if (line.indexOf("CHANNELS") != -1) {
                        // Collapsing runs of spaces keeps the tokens aligned: token 1 is the
                        // channel count and tokens 2 onward are the names, e.g. "CHANNELS 3
                        // Zrotation Xrotation Yrotation".
                        line = line.replaceAll(" {2,}", " ");
                        String[] jointStringLine = line.split(" ");
                        int numChannel = Integer.parseInt(jointStringLine[1]);
                        parentJoint.channels = new ArrayList<Channel>();
                        for (int j=0; j<numChannel; j++) {
                            Channel channel = new Channel();
                            channel.joint = parentJoint;
                            // The index is taken before the add, so channels are numbered 0, 1, 2
                            // and so on across all joints in file order.
                            channel.index = mChannelList.size();
                            String channelString = jointStringLine[j+2];
                            if (channelString.indexOf("Xrotation") != -1) {
                                channel.type = ChannelEnum.X_ROTATION;
                            } else if (channelString.indexOf("Yrotation") != -1) {
                                channel.type = ChannelEnum.Y_ROTATION;
                            } else if (channelString.indexOf("Zrotation") != -1) {
                                channel.type = ChannelEnum.Z_ROTATION;
                            } else if (channelString.indexOf("Xposition") != -1) {
                                channel.type = ChannelEnum.X_POSITION;
                            } else if (channelString.indexOf("Yposition") != -1) {
                                channel.type = ChannelEnum.Y_POSITION;
                            } else if (channelString.indexOf("Zposition") != -1) {
                                channel.type = ChannelEnum.Z_POSITION;
                            }
                            mChannelList.add(channel);
                            parentJoint.channels.add(channel);
                        }
                    }

                    // A closing brace restores the enclosing parent and ends any End Site block.
                    if (line.indexOf("}") != -1) {
                        parentJoint = parentStack.pop();
                        isEnd = false;

                    } else if (line.indexOf("End") != -1) {
                        // For an End Site, the next brace pushes and re-selects this same joint,
                        // so the OFFSET lands on it and the closing brace returns to it.
                        currentJoint = parentJoint;
                        isEnd = true;

                    } else if (line.indexOf("MOTION") != -1) {
                        break;
                    }
                }

            }

            String line;
            try {
                line = lines[i++];
                if (line == null) {
                    releaseArrays();
                    return -2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                releaseArrays();
                return -2;
            }
            // Expects "Frames: N", with the count as the second space-separated token.
            if (line.indexOf("Frames") != -1) {
                String[] frameSting = line.split(" ");
                mFrames = Integer.parseInt(frameSting[1]);
            } else {
                releaseArrays();
                return -2;
            }

            try {
                line = lines[i++];
                if (line == null) {
                    releaseArrays();
                    return -2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                releaseArrays();
                return -2;
            }
            // Expects "Frame Time: T", so the seconds value is the third token.
            if (line.indexOf("Frame Time") != -1) {
                String[] timeSting = line.split(" ");
                mFrameTime = Float.parseFloat(timeSting[2]);
            } else {
                releaseArrays();
                return -2;
            }

            // Only six values per frame are kept, the count that MotionData requires.
            int numChannel = 6;
            // Reads exactly mFrames lines; with mFrames at 0 no line is read, and fewer lines than
            // declared give -2.
            while (mMotionArray.size() < mFrames) {
                try {
                    line = lines[i++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    releaseArrays();
                    return -2;
                }
                String[] jointStringLine = line.split("\t");

                double[] linesData = new double[numChannel];
                for (int j=0; j<numChannel; j++) {
                    linesData[j] = Double.parseDouble(jointStringLine[j]);
                }
                mMotionArray.add(linesData);
            }

            return 0;

        } catch (FileNotFoundException e) {
            releaseArrays();
            return -1;
        } catch (IOException e) {
            releaseArrays();
            return -1;
        } catch (NumberFormatException e) {
            releaseArrays();
            return -2;
        }
    }

    /**
     * openされたBVHファイルを閉じます。
     * オブジェクトの再利用を行う場合はcloseFile()→openFile()の順で読み込み直してください。
     *
     * @return 成功した場合は{@code 0}、失敗した場合は負の値
     */
    public int closeFile() {
        // Always returns 0; afterwards isClosed is true, while the frame count and frame time keep
        // their values.
        releaseArrays();
        return 0;
    }

    /**
     * 内部変数を初期化します。
     */
    private void initValue() {
        mFrames = -1;
        mFrameTime = -1;
    }

    /**
     * 内部変数を解放します。
     */
    private void releaseArrays() {
        if (mJointMap != null) {
            mJointMap.clear();
            mJointMap = null;
        }
        if (mJointList != null) {
            mJointList.clear();
            mJointList = null;
        }
        if (mChannelList != null) {
            mChannelList.clear();
            mChannelList = null;
        }
        if (mMotionArray != null) {
            mMotionArray.clear();
            mMotionArray = null;
        }
    }


    /**
     * 引数で指定したプレゼンテーションタイムにおけるBVHフレームを取得します。
     *
     * 指定したプレゼンテーションタイムがBVHの範囲外の場合、フレームは存在しないのでnullを返します。
     *
     * @param presentationTimeUs プレゼンテーションタイム
     * @return フレーム
     */
    public BvhFrame getBvhFrame(long presentationTimeUs) {
        BvhFrame ret = null;

        // The frame time is in seconds and the argument in microseconds, and the quotient is
        // truncated: 100000 µs with 0.04 s frames gives 2.5, so frame 2.
        int frameNum = (int) ((float) presentationTimeUs / mFrameTime / 1000000f);
        // Null when the decoder is closed or the index is past the last frame.
        if (mMotionArray != null &&
                mMotionArray.size() > frameNum &&
                frameNum > -1) {
            double[] motion = mMotionArray.get(frameNum);
            // The returned time is the start of the chosen frame: frame 2 at 0.04 s is 80000 µs,
            // not the time that was asked for.
            ret = new BvhFrame((long)((float) frameNum * mFrameTime * 1000000f), new MotionData(motion));
        }

        return ret;
    }

    /**
     * このBVHが持つ全フレーム数を返します。
     *
     * @return フレーム数
     */
    public int getFrameCount() {
        return mFrames;
    }

    /**
     * このBVHが持つ1フレームあたりの時間を返します。
     *
     * @return フレーム時間
     */
    public float getFrameTime() {
        return mFrameTime;
    }

    /**
     * openFile sets all four collections together and releaseArrays clears them together, so this
     * is true before the first open and after any close or failed open.
     */
    protected boolean isClosed() {
        return mJointList == null &&
                mJointMap == null &&
                mChannelList == null &&
                mMotionArray == null;
    }
}
