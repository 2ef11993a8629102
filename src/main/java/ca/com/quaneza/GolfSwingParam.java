/*
 * Turns a flat array of swing-analysis numbers, plus a club type and gender, into grouped public
 * objects: rotation speed, angles, centre-of-gravity movement, rhythm and an evaluation. All work
 * happens in the constructor. It copies the first 210 values into the 1-based param array, and
 * each section then reads fixed indices from it. Values past those 210 become graph data.
 * getMovementLev turns each movement amount into a level from 0 to 4, and getScore turns a value
 * into 0–20 points against five thresholds; the five scores are summed into the total.
 */
package ca.com.quaneza;

import java.math.BigDecimal;

/****************************************************************
 * ゴルフの振りのパラメータコンバーター
 * double[]構造のデータを、データ項目と名称ごとの構造に格納し直す
 *****************************************************************/

public class GolfSwingParam {

	//解析パラメータ数
	private static final int ANALYZED_PARAM_NUM = 210;

	/**
	 * speed is param[33] and time is param[33]/param[128] times 1000; potentialCarry also depends
	 * on club type and gender.
	 */
	public class RotationSpeed {
		public double speed;
		public double time;			//ミリ秒表記
		public double potentialCarry;	//潜在飛距離

		/**
		 * Holds every element of data from index 210 onward, in the same order.
		 */
		public double[] graphData;	//グラフ用データ
	}

	public class Angle{
		public double addressForward;
		public double addressRotation;
		public double addressHorizon;
		public double topForward;
		public double topRotation;
		public double topHorizon;
		public double frontForward;
		public double frontRotation;
		public double frontHorizon;
		public double finishForward;
		public double finishRotation;
		public double finishHorizon;
		public double minForward;
		public double mintRotation;
		public double minHorizon;
		public double maxForward;
		public double maxtRotation;
		public double maxHorizon;
		public double widthForward;
		public double widthRotation;
		public double widthHorizon;
	}

	public class Movement{
		public double lrAddressTop;
		public double lrTopFront;
		public double lrFrontFinish;
		/**
		 * Each Lev field is the 0–4 level that getMovementLev gives for the matching amount above
		 * it.
		 */
		public int lrAddressTopLev;
		public int lrTopFrontLev;
		public int lrFrontFinishLev;

		public double udAddressTop;
		public double udTopFront;
		public double udFrontFinish;
		public int udAddressTopLev;
		public int udTopFrontLev;
		public int udFrontFinishLev;

		public double fbAddressTop;
		public double fbTopFront;
		public double fbFrontFinish;
		public int fbAddressTopLev;
		public int fbTopFrontLev;
		public int fbFrontFinishLev;
	}

	public class Rhythm {
		public double timeAddressTop;
		public double ratioAddressTop;
		public double timeTopFront;
		public double ratioTopFront;
		public double timeFrontFinish;
		public double ratioFrontFinish;

		public double swingTotal;
	}

	public class Evaluation {
		public int speed;
		public int time;
		public int rhythm;
		public int topAngle;
		public int rotationAngle;

		/**
		 * Sum of five scores, each 0–20, so the total lies between 0 and 100.
		 */
		public int totalSocre;
		public double potentialCarry;
	}

	public RotationSpeed rotationSpeed;
	public Angle angle;
	public Movement movement;
	public Rhythm rhythm;
	public Evaluation evaluation;

	/**
	 * Index 0 is never written; indices 1..210 hold data[0]..data[209].
	 */
	double [] param;

	//クラブタイプ定数
	public static final int CLUB_TYPE_1W = 0;
	public static final int CLUB_TYPE_3W = 1;
	public static final int CLUB_TYPE_5W = 2;
	public static final int CLUB_TYPE_3I = 3;
	public static final int CLUB_TYPE_4I = 4;
	public static final int CLUB_TYPE_5I = 5;
	public static final int CLUB_TYPE_6I = 6;
	public static final int CLUB_TYPE_7I = 7;
	public static final int CLUB_TYPE_8I = 8;
	public static final int CLUB_TYPE_9I = 9;
	public static final int CLUB_TYPE_PW = 10;
	public static final int CLUB_TYPE_AW = 11;
	public static final int CLUB_TYPE_SW = 12;

	//性別定数
	public static final int GENDER_TYPE_UNDEF = 0;
	public static final int GENDER_TYPE_MALE = 1;
	public static final int GENDER_TYPE_FEMALE = 2;

	/**
	 * new BigDecimal(double) keeps the exact binary value, so a value like 2.675, stored just
	 * below that, rounds half-up to 2.67 at two places.
	 */
	public double getRoundValue(double value, int numPoint) {

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(numPoint, BigDecimal.ROUND_HALF_UP);

		return bd.doubleValue();
	}

	/**
	 * data must hold at least 210 values or the copy loop throws ArrayIndexOutOfBoundsException.
	 */
	public GolfSwingParam(double [] data, int clubType, int gender) {

		param = new double[ANALYZED_PARAM_NUM+1];

		//param配列は0が無いので、引数の配列をコピーする
		for(int i=0; i<ANALYZED_PARAM_NUM; i++) {
			param[i+1] = data[i];
		}

		//Rotation Speed
		rotationSpeed = new RotationSpeed();

		//Rotation Speed
		rotationSpeed.speed = param[33];
		// Double division, so a zero param[128] gives Infinity or NaN instead of throwing.
		rotationSpeed.time = (param[33]/param[128]) * 1000;	//ミリ秒単位に変換

		//潜在能力飛距離
		double []clubCoef = {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};	//1Wを0として、各クラブごとの係数
		double clubTypeCoef;
		double genderAdjustCoef;
		// Types above SW fall back to 1W; a negative type is not remapped and must not be passed.
		if(clubType > CLUB_TYPE_SW) clubType = CLUB_TYPE_1W;											//ゴルフクラブ種類13以上の場合には1wを設定
		if(gender == GENDER_TYPE_FEMALE) genderAdjustCoef = 0.8; else genderAdjustCoef = 1; //女性の場合のみ補正係数を設定
		clubTypeCoef = clubCoef[clubType];

		//param[36]の符号によってparam[39]への加味の仕方を変える
		double twistValue;
		// With param[39]=20, param[36]=-10 gives 20 + (-5) = 15, while param[36]=10 gives 20 - 10
		// = 10.
		if(param[36] < 0) twistValue = param[39] + param[36] / 2; else twistValue = param[39] - param[36];

		//スピード・テンポからクラブごとの係数を引き、補正係数を掛けた値を潜在飛距離とする
		rotationSpeed.potentialCarry = (Math.sqrt((param[33] + twistValue) * 100) * 0.7 + Math.sqrt(27 * param[128]) * 0.3 - 11 * clubTypeCoef) * genderAdjustCoef * 0.9;

		//解析パラメータ以降のデータはグラフ用
		int graphSize = data.length - ANALYZED_PARAM_NUM;
		rotationSpeed.graphData = new double[graphSize];
		for(int i=0; i<graphSize; i++) {
			rotationSpeed.graphData[i] = data[i + ANALYZED_PARAM_NUM];
		}

		//スイングの詳細パラメータ
		//param配列は0が無いので、1から設定する
		//Angle
		angle =  new Angle();
		angle.addressForward = param[1];
		angle.addressRotation = param[3];
		angle.addressHorizon = param[2];
		angle.topForward = param[4];
		angle.topRotation = param[6];
		angle.topHorizon = param[5];
		angle.frontForward = param[7];
		// Set to 0, not read from param.
		angle.frontRotation = 0;
		angle.frontHorizon = param[8];
		angle.finishForward = param[19];
		angle.finishRotation = param[21];
		angle.finishHorizon = param[20];
		angle.minForward = param[65];
		angle.mintRotation = param[71];
		angle.minHorizon = param[68];
		angle.maxForward = param[64];
		angle.maxtRotation = param[70];
		angle.maxHorizon = param[67];
		angle.widthForward = param[66];
		angle.widthRotation = param[72];
		angle.widthHorizon = param[69];

		//重心位置
		movement = new Movement();
		movement.lrAddressTop = param[196];
		movement.lrTopFront = param[199];
		movement.lrFrontFinish = param[202];

		// Thresholds may run downward, as here, or upward; getMovementLev picks the direction by
		// comparing v1 with v4.
		movement.lrAddressTopLev = getMovementLev(movement.lrAddressTop, 10.80, 8.75, 4.65, 2.60);
		movement.lrTopFrontLev = getMovementLev(movement.lrTopFront, 4.20, 1.80, -3.00, -5.40);
		movement.lrFrontFinishLev = getMovementLev(movement.lrFrontFinish, 2.60, -0.30, -6.10, -9.00);

		movement.udAddressTop = param[198];
		movement.udTopFront = param[201];
		movement.udFrontFinish = param[204];

		movement.udAddressTopLev = getMovementLev(movement.udAddressTop, -3.50, -2.55, -0.65, 0.30);
		movement.udTopFrontLev = getMovementLev(movement.udTopFront, -1.20, -0.15, 1.95, 3.00);
		movement.udFrontFinishLev = getMovementLev(movement.udFrontFinish, -3.40, -1.60, 2.00, 3.80);

		movement.fbAddressTop = param[197];
		movement.fbTopFront = param[200];
		movement.fbFrontFinish = param[203];

		movement.fbAddressTopLev = getMovementLev(movement.fbAddressTop, -0.20, 1.95, 6.25, 8.40);
		movement.fbTopFrontLev = getMovementLev(movement.fbTopFront, -12.40, -10.45, -6.55, -4.60);
		movement.fbFrontFinishLev = getMovementLev(movement.fbFrontFinish, 3.20, 5.55, 10.25, 12.60);

		//リズム（テンポ）
		rhythm = new Rhythm();
		double totaltime;
		// The three ratios are percentages of this sum and add up to 100. A zero sum makes them
		// NaN or Infinity.
		totaltime = param[135] + param[138] + param[139];
		rhythm.timeAddressTop = param[135];
		rhythm.ratioAddressTop = param[135] * 100 / totaltime;
		rhythm.timeTopFront = param[138];
		rhythm.ratioTopFront = param[138] * 100 / totaltime;
		rhythm.timeFrontFinish = param[139];
		rhythm.ratioFrontFinish = param[139] * 100 / totaltime;
		rhythm.swingTotal = totaltime;

		//得点評価

		// スピード
		evaluation = new Evaluation();
		int s,t;
		s = getScore(rotationSpeed.speed, 600, 550, 450, 350, 250);
		evaluation.speed = s;

		//タイム		0.2,0.25,0.3,0.4,0.5
		t = getScore((param[33]/param[128]), 0.20, 0.25, 0.30, 0.40, 0.50);
		evaluation.time = t;

		//リズムの得点
		if(rhythm.timeAddressTop >= 900.0){
			t = getScore(rhythm.timeAddressTop, 1100, 1300, 1500, 1700, 1900);
		}else{
			t = getScore(rhythm.timeAddressTop, 900, 800, 700, 600, 500);
		}
		evaluation.rhythm = t;

		//トップの角度
		t = getScore(angle.topRotation, -55.0, -60.0, -70.0, -80.0, -90.0);
		evaluation.topAngle = t;

		//捻転の得点
		t = getScore(angle.widthRotation, 160, 150, 140, 130, 120);
		evaluation.rotationAngle = t;

		// s is the speed score already stored in evaluation.speed.
		int totalscore = s + evaluation.time + evaluation.rhythm + evaluation.topAngle + evaluation.rotationAngle;
		evaluation.totalSocre = totalscore;
		evaluation.potentialCarry = rotationSpeed.potentialCarry;	//潜在飛距離

	}

	/**
	 * Splits the line at four thresholds into levels 0–4, with the level rising as the value moves
	 * from v1 toward v4. If v1 < v4, the value must stay below each threshold to keep a level;
	 * otherwise it must reach it. Example: 6.0 against 10.80, 8.75, 4.65, 2.60 is below 8.75 but
	 * at least 4.65, so the level is 2.
	 */
	private int getMovementLev(double value, double v1, double v2, double v3, double v4) {
		//重心移動の量を5段階評価
		int level;

		//各パラメータソートは、逆順も正順もある
		if(v1 < v4){	//正順
			if(value < v1){
				level = 0;
			}else{
				if(value < v2){
					level = 1;
				}else{
					if(value < v3){
						level = 2;
					}else{
						if(value < v4){
							level = 3;
						}else{
							level = 4;
						}
					}
				}
			}

		}else{			//逆順

			if(value >= v1){
				level = 0;
			}else{
				if(value >= v2){
					level = 1;
				}else{
					if(value >= v3){
						level = 2;
					}else{
						if(value >= v4){
							level = 3;
						}else{
							level = 4;
						}
					}
				}
			}
		}

		return level;
	}

	/**
	 * v1 earns 20 and each band between neighbouring thresholds is worth 5 points. Within a band
	 * the score is linear and cut down to an int by the cast. Past v5 the score is 0. Example for
	 * speed 500 against 600..250: it falls in [450,550), so 10 + 50/(100/5) = 12.5, giving 12.
	 * Equal neighbouring thresholds would divide by zero.
	 */
	private int getScore(double value, double v1, double v2, double v3, double v4, double v5) {
		int score;
		if(v1 > v5){
			if(value >= v1){
				score = 20;
			}else if(value >= v2){
				score = (int) (15 + (value - v2)/((v1 - v2)/5));
			}else if(value >= v3){
				score = (int) (10 + (value - v3)/((v2 - v3)/5));
			}else if(value >= v4){
				score = (int) (5 + (value - v4)/((v3 - v4)/5));
			}else if(value >= v5){
				score = (int) (0 + (value - v5)/((v4 - v5)/5));
			}else{
				score = 0;
			}
		}else{		//逆順の場合は＞の比較を逆にし、点数を逆算
			if(value <= v1){
				score = 20;
			}else if(value <= v2){
				score = (int) (15 + (v2 - value)/((v2 - v1)/5));
			}else if(value <= v3){
				score = (int) (10 + (v3 - value)/((v3 - v2)/5));
			}else if(value <= v4){
				score = (int) (5 + (v4 - value)/((v4 - v3)/5));
			}else if(value <= v5){
				score = (int) (0 + (v5 - value)/((v5 - v4)/5));
			}else{
				score = 0;
			}
		}
		return score;
	}

}
