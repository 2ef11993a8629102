/*
 * Holds one swing analysis record in public fields: capture details, the golfer's profile, phase
 * timings and rhythms, body movement along three axes for three swing phases with a 0–4 rating for
 * each, rotation and posture angles, and scores. Each set…Lev method rates a measured movement
 * against four fixed thresholds for its phase and axis. Up-down and front-back ratings go through
 * getMovementLev, where the level rises as the value grows. Left-right ratings go through
 * getMovementLev_, where the level rises as the value falls. getCmtFlagString builds a label from
 * the club name and the optional tag.
 */
package jp.co.dradania.exilimanalyzerforgolf.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * ゴルフ分析結果
 */
public class GolfResult implements Serializable {

    /**
     * Fixed so that serialized instances stay readable by this class; changing it makes earlier
     * serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -2410577253009944976L;
    public int _id;
    public String fileName;
    public String _videoId;

    // 撮影時間（String型）
    public String dateTime;
    // 左右利き
    public String handedness;
    // 性別
    public String gender;
    // 年齢
    public String age;
    // 身長
    public String height;
    // 体重
    public String weight;
    // クラブ種類
    public int clubType;
    public String golfClub;
    /**
     * Empty, null or the literal "non" count as no tag in getCmtFlagString.
     */
    public String tag;

    // ドライバー飛距離
    public double potentialDistance;
    // トップフレーム-フロントフレーム時間
    public double swingTimeTopFront;
    // フロントフレーム-フィニッシュフレーム時間
    public double swingTimeFrontFinish;
    // アドレスフレーム-トップフレーム時間
    public double swingTimeAddressTop;
    // スイングリズム（トップ→フロント）
    public double swingRhythmTopFront;
    // スイングリズム（フロント→フィニッシュ）
    public double swingRhythmFrontFinish;
    // スイングリズム（アドレス→トップ）
    public double swingRhythmAddressTop;
    // スイングリズム（アドレス→フィニッシュ）
    public double swingRhythmTotal;
    // 移動距離（トップ→フロント）上下方向
    public double movementUpDownTopFront;
    // 移動距離（トップ→フロント）前後方向
    public double movementBeforeAfterTopFront;
    // 移動距離（トップ→フロント）左右方向
    public double movementLeftRightTopFront;
    // 上下方向移動量評価
    public int udTopFrontLev;
    // 前後方向移動量評価
    public int fbTopFrontLev;
    // 左右方向移動量評価
    public int lrTopFrontLev;
    // 移動距離（フロント→フィニッシュ）上下方向
    public double movementUpDownFrontFinish;
    // 移動距離（フロント→フィニッシュ）前後方向
    public double movementBeforeAfterFrontFinish;
    // 移動距離（フロント→フィニッシュ）左右方向
    public double movementLeftRightFrontFinish;
    // 上下方向移動量評価
    public int udFrontFinishLev;
    // 前後方向移動量評価
    public int fbFrontFinishLev;
    // 左右方向移動量評価
    public int lrFrontFinishLev;
    // 移動距離（Address→Top）上下方向
    public double movementUpDownAddressTop;
    // 上下方向移動量評価
    public int udAddressTopLev;
    // 移動距離（Address→Top）前後方向
    public double movementBeforeAfterAddressTop;
    // 前後方向移動量評価
    public int fbAddressTopLev;
    // 移動距離（Address→Top）左右方向
    public double movementLeftRightAddressTop;
    // 左右方向移動量評価
    public int lrAddressTopLev;
    // 回転速度
    public double rotationSpeed;
    // 回転速度データ
    public double rotationSpeedData[];
    // 回転時間
    public double rotationTime;
    // アドレス正面の胸の平面に対する腰の平面の角度
    public double angleAddressHorizontal;
    public double angleAddressForwardTilt;
    public double angleAddressRotation;
    // トップ正面の胸の平面に対する腰の平面の角度
    public double angleTopHorizontal;
    public double angleTopForwardTilt;
    public double angleTopRotation;
    // フロント正面の胸の平面に対する腰の平面の角度
    public double angleFrontHorizontal;
    public double angleFrontForwardTilt;
    public double angleFrontRotation;
    // フィニッシュ正面の胸の平面に対する腰の平面の角度
    public double angleFinishHorizontal;
    public double angleFinishForwardTilt;
    public double angleFinishRotation;
    // 回転角変化量
    public double angleChangeHorizontalMin;
    public double angleChangeHorizontalMax;
    public double angleChangeHorizontalWidth;
    public double angleChangeForwardTiltMin;
    public double angleChangeForwardTiltMax;
    public double angleChangeForwardTiltWidth;
    public double angleChangeRotationMin;
    public double angleChangeRotationMax;
    public double angleChangeRotationWidth;

    public int scoreTotal;
    public int scoreSpeed;
    public int scoreTime;
    public int scoreTopAngle;
    public int scoreRhythm;
    public int scoreLongitudinalRotationAngle;

    /**
     * 型記録タグ情報を取得する
     */
    public String getCmtFlagString(String partitionChar) {
        // An unknown clubType gives an empty name, so a tagged result can start with the
        // separator, e.g. code 20, tag "A" and "/" give "/A".
        String clubName = getClubTypeString();
        // isEmpty is true for both null and "", and the short-circuit keeps equals from being
        // called on null.
        if (TextUtils.isEmpty(tag) || tag.equals("non")) {
            return clubName;
        } else {
            // For example, clubType 7, tag "x" and separator " " give "7I x".
            return clubName + partitionChar + tag;
        }
    }

    /**
     * クラブ名称を取得する
     */
    public String getClubTypeString() {
        // Starts empty, so codes outside 0–12 return "" rather than null.
        String strClubType = "";
        // Codes 0–2 map to 1W/3W/5W, 3–4 to 3U/4U, 5–9 to 5I through 9I, and 10–12 to PW/AW/SW.
        switch (clubType) {
            case 0:
                strClubType = "1W";
                break;
            case 1:
                strClubType = "3W";
                break;
            case 2:
                strClubType = "5W";
                break;
            case 3:
                strClubType = "3U";
                break;
            case 4:
                strClubType = "4U";
                break;
            case 5:
                strClubType = "5I";
                break;
            case 6:
                strClubType = "6I";
                break;
            case 7:
                strClubType = "7I";
                break;
            case 8:
                strClubType = "8I";
                break;
            case 9:
                strClubType = "9I";
                break;
            case 10:
                strClubType = "PW";
                break;
            case 11:
                strClubType = "AW";
                break;
            case 12:
                strClubType = "SW";
                break;
            default:
                break;
        }
        return strClubType;
    }

    /**
     * 左右方向移動量評価を設定する(アドレス→トップ)
     */
    public void setLrAddressTopLev(double lr) {
        // The thresholds descend, so larger values get lower levels: lr 11 gives 0, lr 5.0 fails
        // the 10.8 and 8.75 checks and passes 4.65 for level 2, and lr 2.0 gives 4.
        lrAddressTopLev = getMovementLev_(lr, 10.8, 8.75, 4.65, 2.6);
    }

    /**
     * 左右方向移動量評価を設定する(トップ→フロント)
     */
    public void setLrTopFrontLev(double lr) {
        // The thresholds cross zero; lr 0 is below 4.2 and 1.8 but at least -3.0, so it rates 2.
        lrTopFrontLev = getMovementLev_(lr, 4.2, 1.8, -3.0, -5.4);
    }

    /**
     * 左右方向移動量評価を設定する(フロント→フィニッシュ)
     */
    public void setLrFrontFinishLev(double lr) {
        lrFrontFinishLev = getMovementLev_(lr, 2.6, -0.3, -6.1, -9.0);
    }

    /**
     * 上下方向移動量評価を設定する(アドレス→トップ)
     */
    public void setUdAddressTopLev(double ud) {
        // The thresholds ascend; ud -1.0 is not below -3.5 or -2.55 but is below -0.65, so it
        // rates 2.
        udAddressTopLev = getMovementLev(ud, -3.5, -2.55, -0.65, 0.3);
    }

    /**
     * 上下方向移動量評価を設定する(トップ→フロント)
     */
    public void setUdTopFrontLev(double ud) {
        udTopFrontLev = getMovementLev(ud, -1.2, -0.15, 1.95, 3.0);
    }

    /**
     * 上下方向移動量評価を設定する(フロント→フィニッシュ)
     */
    public void setUdFrontFinishLev(double ud) {
        udFrontFinishLev = getMovementLev(ud, -3.4, -1.6, 2.0, 3.8);
    }

    /**
     * 前後方向移動量評価を設定する(アドレス→トップ)
     */
    public void setFbAddressTopLev(double fb) {
        // For example, fb 7.0 is past 6.25 but below 8.4, so it rates 3.
        fbAddressTopLev = getMovementLev(fb, -0.2, 1.95, 6.25, 8.4);
    }

    /**
     * 前後方向移動量評価を設定する(トップ→フロント)
     */
    public void setFbTopFrontLev(double fb) {
        // All four thresholds are negative; fb -5.0 is not below -6.55 but is below -4.6, so it
        // rates 3.
        fbTopFrontLev = getMovementLev(fb, -12.4, -10.45, -6.55, -4.6);
    }

    /**
     * 前後方向移動量評価を設定する(フロント→フィニッシュ)
     */
    public void setFbFrontFinishLev(double fb) {
        fbFrontFinishLev = getMovementLev(fb, 3.2, 5.55, 10.25, 12.6);
    }

    /**
     * 機能：移動量レベル取得
     */
    private int getMovementLev(double val, double a, double b, double c, double d) {
        // Expects ascending thresholds a<b<c<d and returns 0–4. A value equal to a boundary takes
        // the higher level, e.g. val == b gives 2. NaN fails every comparison and gets 4.
        byte lev = 0;
        if (val < a) {
            lev = 0;
        } else if (val < b) {
            lev = 1;
        } else if (val < c) {
            lev = 2;
        } else if (val < d) {
            lev = 3;
        } else {
            lev = 4;
        }
        return lev;
    }

    /**
     * 機能：移動量レベル取得2
     */
    private int getMovementLev_(double val, double a, double b, double c, double d) {
        // Mirror of getMovementLev for descending thresholds a>b>c>d. A value equal to a boundary
        // takes the lower level, e.g. val == a gives 0. NaN also lands on 4.
        byte lev = 0;
        if (val >= a) {
            lev = 0;
        } else if (val >= b) {
            lev = 1;
        } else if (val >= c) {
            lev = 2;
        } else if (val >= d) {
            lev = 3;
        } else {
            lev = 4;
        }
        return lev;
    }
}
