/*
 * Holds the file names and time offsets that tie a video, a BVH file and five swing positions
 * together, plus two player ids set by callers. Values come from the three-argument constructor,
 * from readFile parsing a comma-separated text file, or from the setters. The object can be
 * written to and rebuilt from a Parcel. Time fields start at -1, except that the three-argument
 * constructor sets the video and BVH offsets to 0. The enum-keyed getSwingData and setSwingData
 * reach the same five swing fields as the named accessors.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Swgファイル管理クラス
 */
public class SwingDataSetFile implements Parcelable {

    /**
     * Selects one of the five swing time fields in setSwingData and getSwingData.
     */
    public enum SWING_POSITION {
        ADDRESS,
        TOP,
        DOWN,
        IMPACT,
        FOLLOW
    }

    // ファイル情報
    private String mFileName = null;

    // 動画情報
    private String mVideoFileName = null;
    private long mVideoOffsetTimeUs = -1;

    // Bvhファイル情報
    private String mBvhFileName = null;
    private long mBvhOffsetTimeUs = -1;

    // スイング時間
    private long mAddressOffsetTimeUs = -1;
    private long mTopOffsetTimeUs = -1;
    private long mDownOffsetTimeUs = -1;
    private long mImpactOffsetTimeUs = -1;
    private long mFollowOffsetTimeUs = -1;

    /**
     * Player ids are never read from the text file; only the setters and the parcel carry them.
     */
    private int mVideoPlayerId = -1;
    private int mBvhPlayerId = -1;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added at the same position in the other, or every later value lands in the wrong field.
     */
    protected SwingDataSetFile(Parcel in) {
        mFileName = in.readString();
        mVideoFileName = in.readString();
        mVideoOffsetTimeUs = in.readLong();
        mBvhFileName = in.readString();
        mBvhOffsetTimeUs = in.readLong();
        mAddressOffsetTimeUs = in.readLong();
        mTopOffsetTimeUs = in.readLong();
        mDownOffsetTimeUs = in.readLong();
        mImpactOffsetTimeUs = in.readLong();
        mFollowOffsetTimeUs = in.readLong();
        mVideoPlayerId = in.readInt();
        mBvhPlayerId = in.readInt();
    }

    /**
     * mFileName is set only here or from a parcel. Offsets start at 0 while the five swing times
     * start at -1.
     */
    public SwingDataSetFile(String fileName, String videoFileName,String bvhFileName) {
        mFileName = fileName;
        mVideoFileName = videoFileName;
        mVideoOffsetTimeUs = 0;
        mBvhFileName = bvhFileName;
        mBvhOffsetTimeUs = 0;

        mAddressOffsetTimeUs = -1;
        mTopOffsetTimeUs = -1;
        mDownOffsetTimeUs = -1;
        mImpactOffsetTimeUs = -1;
        mFollowOffsetTimeUs = -1;
        mVideoPlayerId = -1;
        mBvhPlayerId = -1;
    }


    /**
     * Reads "key,value" lines. The key is not checked; the line index picks the field: 0 video
     * name, 1 video offset, 2 BVH name, 3 BVH offset, 4 to 8 address, top, down, impact, follow.
     * Example: a third line "bvh,a.bvh" sets mBvhFileName to "a.bvh". Lines past the ninth are
     * ignored, and missing lines leave fields unchanged. The fileName argument is not stored in
     * mFileName. A blank line, or a key with no value, still counts as a line. Returns 0 on
     * success, -1 if the file is missing, reading fails or a time is not a number.
     */
    public int readFile(String fileName) {
        // Stays -1 unless the loop finishes and the streams close without an exception.
        int ret = -1;

        File file = new File(fileName);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);

            // Decodes the bytes with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferdReader = new BufferedReader(inputStreamReader);

            String line;
            int cnt = 0;
            while ((line = bufferdReader.readLine()) != null) {
                // StringTokenizer drops empty tokens: ",a.mp4" yields only "a.mp4" as the key and
                // no value, so the line is skipped, and "v,a,b.mp4" keeps only "a" as the value.
                StringTokenizer st = new StringTokenizer(line, ",");

                String stKey = st.hasMoreTokens() ? st.nextToken() : null;
                String stValue = st.hasMoreTokens() ? st.nextToken() : null;
                if((stKey != null) && (stValue != null)){
                    switch (cnt) {
                        case 0:
                            mVideoFileName = stValue;
                            break;
                        case 1:
                            // Long.valueOf does not trim, so " 100" throws NumberFormatException;
                            // fields assigned from earlier lines keep their new values even though
                            // the method then returns -1.
                            mVideoOffsetTimeUs = Long.valueOf(stValue);
                            break;
                        case 2:
                            mBvhFileName = stValue;
                            break;
                        case 3:
                            mBvhOffsetTimeUs = Long.valueOf(stValue);
                            break;
                        case 4:
                            mAddressOffsetTimeUs = Long.valueOf(stValue);
                            break;
                        case 5:
                            mTopOffsetTimeUs = Long.valueOf(stValue);
                            break;
                        case 6:
                            mDownOffsetTimeUs = Long.valueOf(stValue);
                            break;
                        case 7:
                            mImpactOffsetTimeUs = Long.valueOf(stValue);
                            break;
                        case 8:
                            mFollowOffsetTimeUs = Long.valueOf(stValue);
                            break;
                        default:
                            break;
                    }
                }
                cnt++;
            }
            bufferdReader.close();
            inputStreamReader.close();
            inputStream.close();

            ret = 0;

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            // Runs on every path so the stream is closed even when an exception skipped the closes
            // above; a failure while closing is ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }

        return ret;
    }

    public int writeFile(String fileName) {
        int ret = 0;

        return ret;
    }

    /**
     * Sets name and offset together; setmVideoOffsetTimeUs changes only the offset.
     */
    public void setVideoFile(String videoFileName, long videoOffsetTimeUs) {
        mVideoFileName = videoFileName;
        mVideoOffsetTimeUs = videoOffsetTimeUs;
    }

    public String getVideoFileName() {
        return mVideoFileName;
    }

    public long getVideoOffsetTimeUs(){
        return mVideoOffsetTimeUs;
    }

    /**
     * Sets name and offset together; setBvhOffsetTimeUs changes only the offset.
     */
    public void setBvh(String bvhFileName, long bvhOffsetTimeUs) {
        mBvhFileName = bvhFileName;
        mBvhOffsetTimeUs = bvhOffsetTimeUs;
    }

    public String getBvhFileName() {
        return mBvhFileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getBvhOffsetTimeUs(){
        return mBvhOffsetTimeUs;
    }

    public void setVideoPlayerId(int videoPlayerId) {
        mVideoPlayerId = videoPlayerId;
    }

    public int getVideoPlayerId() {
        return mVideoPlayerId;
    }

    public void setBvhPlayerId(int bvhPlayerId) {
        mBvhPlayerId = bvhPlayerId;
    }

    public int getBvhPlayerId() {
        return mBvhPlayerId;
    }

    public long getAddressOffsetTimeUs() {
        return mAddressOffsetTimeUs;
    }

    public void setAddressOffsetTimeUs(long addressOffsetTimeUs) {
        this.mAddressOffsetTimeUs = addressOffsetTimeUs;
    }

    public long getTopOffsetTimeUs() {
        return mTopOffsetTimeUs;
    }

    public void setTopOffsetTimeUs(long topOffsetTimeUs) {
        this.mTopOffsetTimeUs = topOffsetTimeUs;
    }

    public long getDownOffsetTimeUs() {
        return mDownOffsetTimeUs;
    }

    public void setDownOffsetTimeUs(long downOffsetTimeUs) {
        this.mDownOffsetTimeUs = downOffsetTimeUs;
    }

    public long getImpactOffsetTimeUs() {
        return mImpactOffsetTimeUs;
    }
    public void setImpactOffsetTimeUs(long impactOffsetTimeUs) {
        this.mImpactOffsetTimeUs = impactOffsetTimeUs;
    }

    public void setBvhOffsetTimeUs(long bvhOffsetTimeUs) {
        this.mBvhOffsetTimeUs = bvhOffsetTimeUs;
    }

    public void setmVideoOffsetTimeUs(long videoOffsetTimeUs) {
        this.mVideoOffsetTimeUs = videoOffsetTimeUs;
    }

    public long getFollowOffsetTimeUs() {
        return mFollowOffsetTimeUs;
    }
    public void setFollowOffsetTimeUs(long followOffsetTimeUs) {
        this.mFollowOffsetTimeUs = followOffsetTimeUs;
    }

    /**
     * Stores timeUs in the field chosen by position; a null position throws NullPointerException
     * at the switch.
     */
    public void setSwingData(SWING_POSITION position, long timeUs){
        switch (position){
            case ADDRESS:
                mAddressOffsetTimeUs = timeUs;
                break;
            case TOP:
                mTopOffsetTimeUs = timeUs;
                break;
            case DOWN:
                mDownOffsetTimeUs = timeUs;
                break;
            case IMPACT:
                mImpactOffsetTimeUs = timeUs;
                break;
            case FOLLOW:
                mFollowOffsetTimeUs = timeUs;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the field for position; every enum constant has a case that replaces the initial -1,
     * and a null position throws NullPointerException at the switch.
     */
    public long getSwingData(SWING_POSITION position){
        long result = -1;

        switch (position){
            case ADDRESS:
                result = mAddressOffsetTimeUs;
                break;
            case TOP:
                result = mTopOffsetTimeUs;
                break;
            case DOWN:
                result = mDownOffsetTimeUs;
                break;
            case IMPACT:
                result = mImpactOffsetTimeUs;
                break;
            case FOLLOW:
                result = mFollowOffsetTimeUs;
                break;
            default:
                break;
        }
        return  result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mFileName);
        dest.writeString(mVideoFileName);
        dest.writeLong(mVideoOffsetTimeUs);
        dest.writeString(mBvhFileName);
        dest.writeLong(mBvhOffsetTimeUs);
        dest.writeLong(mAddressOffsetTimeUs);
        dest.writeLong(mTopOffsetTimeUs);
        dest.writeLong(mDownOffsetTimeUs);
        dest.writeLong(mImpactOffsetTimeUs);
        dest.writeLong(mFollowOffsetTimeUs);
        dest.writeInt(mVideoPlayerId);
        dest.writeInt(mBvhPlayerId);
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild an instance
     * through the protected Parcel constructor, and newArray to allocate arrays of it.
     */
    public static final Parcelable.Creator<SwingDataSetFile> CREATOR = new Parcelable.Creator<SwingDataSetFile>() {
        @Override
        public SwingDataSetFile createFromParcel(Parcel in) {
            return new SwingDataSetFile(in);
        }

        @Override
        public SwingDataSetFile[] newArray(int size) {
            return new SwingDataSetFile[size];
        }
    };
}
