/*
 * Models one drawn annotation shape (a line, circle, freehand curve or triangle) as screen points,
 * with hit testing, drag editing, 90° rotation, mirroring, scaling and a pipe-delimited text form.
 * graphType decides the storage: the fixed pts array for lines, circles and triangles, or the
 * growing curvePts list for curves; every operation switches on it. The circle centre and radius
 * and the triangle side angles are derived values, recomputed by decodeCircle and decodeTriangle
 * after points change. initDrawType picks a handle and sets dragType, and decodeGraphPoints reads
 * dragType to decide whether a move edits that handle or reshapes the figure.
 */
package jp.co.dradania.exilimanalyzerforgolf.entity;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

public class GraphEntity {

	/*
	 * 类型0：直线 
	 * 类型1：圆形 
	 * 类型2：曲线 
	 * 类型3：三角形 
	 */
	private final int PX_TO_POINT = 80;

	/**
	 * 0 line, 1 circle, 2 curve, 3 triangle; it decides whether pts or curvePts holds the
	 * geometry.
	 */
	public int graphType;
	// 辅助线 距离
	public int g_distance = 100;

	// 使用在 一些计算上
	public double lDegree;
	public double RDegree;
	/**
	 * Set only by decodeTriangle, together with lDegree and RDegree: tDegree is RDegree minus
	 * lDegree, the signed spread in degrees between the two triangle sides.
	 */
	public double tDegree;

	// 画的哪个坐标 0：=a, 1:=b ...
	public int dragPoint;

	/*
	 * 0 没有选中状态 1 有选中状态，准备移动或者绘制
	 */
	public int dragType;

	/**
	 * Written as a decimal integer in the saved string.
	 */
	public int color;
	/**
	 * Lines use 2 slots. Circles use 3: the two diameter ends plus the derived centre at index 2.
	 * Triangles use 3: the apex at 0 and two base corners. Curves leave this null.
	 */
	public WWEntitiy[] pts;

	// 直线 pts[0].x = >点1 x pts[0].y =>点1 y
	// 圆弧 pts[2].x = >圆心 x pts[2].y =>圆心 y
	// 曲线 具体看curvePts 数据
	public List<WWEntitiy> curvePts;
	// 圆弧半径
	public int circleRadio;

	/**
	 * Slots start null, so points must be filled by decodeGraphPoints or parsing before contains,
	 * initDrawType or the reset methods dereference them. Unknown types allocate no storage.
	 */
	public GraphEntity(int g_type, int g_color) {
		graphType = g_type;
		color = g_color;
		dragType = 0;
		switch (graphType) {
		case 0:
			pts = new WWEntitiy[2];
			break;
		case 1:
			pts = new WWEntitiy[3];
			break;
		case 2:
			curvePts = new ArrayList<WWEntitiy>();
			break;
		case 3:
			pts = new WWEntitiy[3];
			break;
		default:
			break;
		}
	}

	/**
	 * Restores a shape from graphDataToString output; an empty string, or one without four fields,
	 * leaves every field at its default.
	 */
	public GraphEntity(String strData) {
		stringDataToGraph(strData);
	}

	/**
	 * Like the one-argument form, but also rotates by angle within a w×h frame and optionally
	 * mirrors.
	 */
	public GraphEntity(String strData, int angle, float w, float h,
			boolean reversal) {
		stringDataToGraph(strData, angle, w, h, reversal);
	}

	/**
	 * 图像是否包含这个点
	 */
	public boolean contains(float x, float y) {

		Path path = new Path();

		switch (graphType) {
		case 0:

			// A band 20 px to each side of the line, from one end to the other.
			float dx = pts[1].x - pts[0].x;
			float dy = pts[1].y - pts[0].y;
			// n scales the perpendicular (-dy, dx) to 20 px. For example, (0,0) to (30,40) has
			// length 50 and n 0.4, giving an offset of (-16,12).
			float n = 20 / (float) Math.sqrt(dx * dx + dy * dy);

			path.moveTo(pts[0].x - dy * n, pts[0].y + dx * n);
			path.lineTo(pts[1].x - dy * n, pts[1].y + dx * n);

			path.lineTo(pts[1].x + dy * n, pts[1].y - dx * n);
			path.lineTo(pts[0].x + dy * n, pts[0].y - dx * n);

			break;

		case 1:

			float a = Math.abs(x - pts[2].x);
			float b = Math.abs(y - pts[2].y);
			// The distance is truncated before comparison, so 50.9 against radius 50 counts as
			// inside.
			int d = (int) Math.sqrt(a * a + b * b);

			return d <= circleRadio;

		case 2:

			// Needs at least one point. close() below joins the last point back to the first, so
			// the hit area is the enclosed polygon.
			path.moveTo(curvePts.get(0).x, curvePts.get(0).y);
			for (WWEntitiy p : curvePts) {
				path.lineTo(p.x, p.y);
			}
			break;

		case 3:

			path.moveTo(pts[0].x, pts[0].y);
			path.lineTo(pts[1].x, pts[1].y);
			path.lineTo(pts[2].x, pts[2].y);
			break;

		default:
			break;
		}

		// Region.setPath needs a clip region; the path's own bounds are used, truncated to ints,
		// and the touch point is truncated too.
		path.close();
		RectF r = new RectF();
		path.computeBounds(r, true);
		Region re = new Region();

		re.setPath(path,
				new Region((int) r.left, (int) r.top, (int) r.right,
						(int) r.bottom));

		return re.contains((int) x, (int) y);
	}

	/**
	 * 开始作画，初始点和曲线拥有。
	 * 
	 * @return 是初始点，或者点击中曲线
	 */
	public boolean initDrawType(float x, float y) {
		WWEntitiy p = new WWEntitiy(x, y);

		boolean b = false;

		switch (graphType) {
		case 0:
		case 1:
			double d0 = getDistance(pts[0], p);
			double d1 = getDistance(pts[1], p);
			// Each check runs in turn, so when several handles lie within 80 px the highest index
			// wins. A circle's centre is never a handle, and curves never match.
			if (d0 <= PX_TO_POINT) {
				b = true;
				dragPoint = 0;
			}
			if (d1 <= PX_TO_POINT) {
				b = true;
				dragPoint = 1;
			}

			break;

		case 3:

			d0 = getDistance(pts[0], p);
			d1 = getDistance(pts[1], p);
			double d2 = getDistance(pts[2], p);
			if (d0 <= PX_TO_POINT) {
				b = true;
				dragPoint = 0;
			}
			if (d1 <= PX_TO_POINT) {
				b = true;
				dragPoint = 1;
			}
			if (d2 <= PX_TO_POINT) {
				b = true;
				dragPoint = 2;
			}
			break;

		default:
			break;
		}

		// dragType is only ever raised to 1 here; a miss leaves it as it was.
		if (b) {
			dragType = 1;
		}

		return b;

	}

	/**
	 * 通过点信息 获取图形线。
	 */
	public void decodeGraphPoints(float x, float y) {
		WWEntitiy p = new WWEntitiy(x, y);
		switch (graphType) {
		case 0:
			// dragType 0 means the shape is being drawn: pts[0] stays as the anchor and must
			// already be set, and the moving point becomes the other end.
			if (dragType == 0) {
				pts[1] = p;
			} else if (dragType == 1) {
				// dragType 1 replaces only the handle chosen by initDrawType.
				pts[dragPoint] = p;
			}
			break;
		case 1:

			if (dragType == 0) {
				pts[1] = p;
			} else if (dragType == 1) {
				pts[dragPoint] = p;
			}

			// 还原图像
			decodeCircle();
			break;
		case 2:
			// Curves grow with each move regardless of dragType.
			curvePts.add(p);
			break;

		case 3:
			if (dragType == 0) {
				// While drawing, the touch point is the base midpoint and both base corners are
				// rebuilt from the apex.
				getTrianglePoints(p);
			} else if (dragType == 1) {

				// Moves the selected point object in place rather than replacing it.
				pts[dragPoint].x = x;
				pts[dragPoint].y = y;

			}
			// 还原图像
			decodeTriangle();
			break;
		default:
			break;
		}

	}

	/**
	 * 通过角度，重置图像位置
	 * 
	 * @param reversal
	 *            0：逆时针，1：顺时针
	 * @param zeroP
	 */
	public void resetDataWithAngle(int reversal, WWEntitiy zeroP) {
		switch (graphType) {
		case 0:
			resetPWithAngle(reversal, pts[0], zeroP);
			resetPWithAngle(reversal, pts[1], zeroP);

			break;
		case 1:
			// Only the diameter ends are rotated; decodeCircle then re-derives the centre.
			resetPWithAngle(reversal, pts[0], zeroP);
			resetPWithAngle(reversal, pts[1], zeroP);

			// 还原图像
			decodeCircle();
			break;
		case 2:

			for (int i = 0; i < curvePts.size(); i++) {

				resetPWithAngle(reversal, curvePts.get(i), zeroP);
			}

			break;
		case 3:
			resetPWithAngle(reversal, pts[0], zeroP);
			resetPWithAngle(reversal, pts[1], zeroP);
			resetPWithAngle(reversal, pts[2], zeroP);
			// 还原图像
			decodeTriangle();
			break;
		default:
			break;
		}
	}

	/**
	 * 通过镜像，重置图像位置
	 */
	public void resetDataWithReversal(WWEntitiy zeroP) {
		switch (graphType) {
		case 0:
			resetPWtithReversal(pts[0], zeroP.x);
			resetPWtithReversal(pts[1], zeroP.x);

			break;
		case 1:
			resetPWtithReversal(pts[0], zeroP.x);
			resetPWtithReversal(pts[1], zeroP.x);
			// 还原图像
			decodeCircle();
			break;
		case 2:
			for (int i = 0; i < curvePts.size(); i++) {
				resetPWtithReversal(curvePts.get(i), zeroP.x);
			}
			break;
		case 3:
			resetPWtithReversal(pts[0], zeroP.x);
			resetPWtithReversal(pts[1], zeroP.x);
			resetPWtithReversal(pts[2], zeroP.x);
			// 还原图像
			decodeTriangle();
			break;
		default:
			break;
		}
	}

	/**
	 * 重置角度图像
	 */
	private void resetPWithAngle(int reversal, WWEntitiy pt, WWEntitiy wh) {
		// Copies are needed because pt.x is overwritten before the old x is used. With w=100, mode
		// 0 maps (10,20) to (20,90); mode 1 maps (x,y) to (h-y, x). Any other mode leaves the
		// point unchanged.
		float x = pt.x;
		float y = pt.y;
		// 逆时针
		if (reversal == 0) {
			pt.x = y;
			pt.y = wh.x - x;
		}
		// 顺时针
		else if (reversal == 1) {
			pt.x = wh.y - y;
			pt.y = x;
		}
	}

	/**
	 * 重置镜像图像
	 */
	private void resetPWtithReversal(WWEntitiy pt, float w) {
		// 水平镜像
		float x = pt.x;
		// Mirrors about the vertical axis of a frame w wide, e.g. w 100 turns x 30 into 70; y is
		// unchanged.
		pt.x = w - x;
	}

	/**
	 * 通过比率，设定大小
	 */
	public void resetDataWithF(double f) {
		// Scales about the origin, e.g. f 2 maps (10,20) to (20,40); derived values are then
		// recomputed.
		switch (graphType) {
		case 0:
			pts[0].x = (float) (pts[0].x * f);
			pts[0].y = (float) (pts[0].y * f);

			pts[1].x = (float) (pts[1].x * f);
			pts[1].y = (float) (pts[1].y * f);
			break;
		case 1:
			pts[0].x = (float) (pts[0].x * f);
			pts[0].y = (float) (pts[0].y * f);

			pts[1].x = (float) (pts[1].x * f);
			pts[1].y = (float) (pts[1].y * f);
			// 还原图像
			decodeCircle();
			break;
		case 2:
			for (int i = 0; i < curvePts.size(); i++) {
				WWEntitiy p = curvePts.get(i);
				p.x = (float) (p.x * f);
				p.y = (float) (p.y * f);
			}
			break;
		case 3:
			pts[0].x = (float) (pts[0].x * f);
			pts[0].y = (float) (pts[0].y * f);

			pts[1].x = (float) (pts[1].x * f);
			pts[1].y = (float) (pts[1].y * f);

			pts[2].x = (float) (pts[2].x * f);
			pts[2].y = (float) (pts[2].y * f);
			// 还原图像
			decodeTriangle();
			break;
		default:
			break;
		}
	}

	private double getDistance(WWEntitiy p1, WWEntitiy p2) {

		double a = Math.abs(p1.x - p2.x);
		double b = Math.abs(p1.y - p2.y);

		return Math.sqrt(a * a + b * b);
	}

	/**
	 * 解码圆形
	 */
	private void decodeCircle() {
		// pts[0] and pts[1] are diameter ends, e.g. (0,0) and (60,80) give centre (30,40) and
		// radius 50 (truncated to int). The centre slot is allocated the first time it is needed.
		if (pts[2] == null) {
			pts[2] = new WWEntitiy();
		}

		pts[2].x = (pts[0].x + pts[1].x) / 2.0f;
		pts[2].y = (pts[0].y + pts[1].y) / 2.0f;

		float a = Math.abs(pts[0].x - pts[1].x);
		float b = Math.abs(pts[0].y - pts[1].y);

		// 圆的半径 不是直径
		circleRadio = (int) (Math.sqrt(a * a + b * b) / 2.0);
	}

	/**
	 * 获取三角形的坐标
	 */
	private void getTrianglePoints(WWEntitiy p) {
		// 根据辅助线，计算坐标
		// s_degree:斜边对等腰角度
		double distance = getDistance(p, pts[0]);
		// Each base corner lies g_distance from p, perpendicular to apex→p, so its distance from
		// the apex is the hypotenuse. For example, distance 100 with g_distance 100 gives about
		// 141.4 and a half-angle of 45°.
		double distance_radius = Math.sqrt(distance * distance + g_distance
				* g_distance);
		double s_degree = Math.asin(((double) g_distance / distance_radius));
		// 与X的夹角
		double tempPoint_x = p.x - pts[0].x;
		double tempPoint_y = p.y - pts[0].y;

		// asin only covers -90°..90°, so when dx ≤ 0 the angle is reflected with π minus it to
		// reach the left half-plane.
		double b_degree = Math.asin(tempPoint_y / distance);
		if (tempPoint_x < 0 && tempPoint_y > 0) {
			b_degree = Math.PI - b_degree;
		} else if (tempPoint_x <= 0 && tempPoint_y <= 0) {
			b_degree = Math.PI - b_degree;
		}

		// 顺时针 -
		double r_degree = b_degree - s_degree;
		// 逆时针 +
		double l_degree = b_degree + s_degree;

		// pts[1] is placed at axis − half-angle and pts[2] at axis + half-angle, both measured
		// from the apex.
		double x1 = distance_radius * Math.cos(r_degree) + pts[0].x;
		double y1 = distance_radius * Math.sin(r_degree) + pts[0].y;
		double x2 = distance_radius * Math.cos(l_degree) + pts[0].x;
		double y2 = distance_radius * Math.sin(l_degree) + pts[0].y;

		WWEntitiy p1 = new WWEntitiy();
		p1.x = (float) x1;
		p1.y = (float) y1;

		pts[1] = p1;

		WWEntitiy p2 = new WWEntitiy();
		p2.x = (float) x2;
		p2.y = (float) y2;

		pts[2] = p2;
	}

	/**
	 * 解码三角形
	 */
	private void decodeTriangle() {
		// 两边与x轴的角度
		double l_degree = Math.atan2((pts[1].y - pts[0].y),
				(pts[1].x - pts[0].x));
		// atan2 returns -π..π; both side directions are taken from the apex pts[0].
		double r_degree = Math.atan2((pts[2].y - pts[0].y),
				(pts[2].x - pts[0].x));

		// 归一化到 0～2π
		if (l_degree < 0) {
			l_degree = (Math.PI * 2) + l_degree;
		}
		if (r_degree < 0) {
			r_degree = (Math.PI * 2) + r_degree;
		}

		// After mapping to 0..2π, a gap over π is unwrapped by adding 2π to the smaller angle. For
		// example, l 350° and r 10° become 350° and 370°, giving tDegree 20°.
		if ((l_degree - r_degree) >= 0) {
			if ((l_degree - r_degree) > Math.PI) {
				r_degree += Math.PI * 2;
			}
		} else {
			if ((r_degree - l_degree) > Math.PI) {
				l_degree += Math.PI * 2;
			}
		}

		lDegree = Math.toDegrees(l_degree);
		RDegree = Math.toDegrees(r_degree);

		if (lDegree < 0) {
			lDegree = 360 + lDegree;
		}
		if (RDegree < 0) {
			RDegree = 360 + RDegree;
		}

		tDegree = RDegree - lDegree;
	}

	/*
	 * 将图形编码为字符串
	 */
	public String graphDataToString() {
		// 类型|颜色|锁定类型|点信息 例如：
		// 0|35|1|34.0,46.0+126.0,156.0
		// 0（直线）1（圆弧）2（曲线）3（三角）
		// 颜色（十进值表示）
		// 点之间用+分隔
		return graphType + "|" + color + "|" + "1" + "|" + pointDataToString();
	}

	/**
	 * Expects "type|color|dragType|points". Saved strings always carry 1 as dragType, so restored
	 * shapes start in handle-editing mode.
	 */
	public void stringDataToGraph(String strData) {
		if (!TextUtils.isEmpty(strData)) {
			String[] strs = strData.split("\\|");
			if (strs != null && strs.length == 4) {

				graphType = WWUitls.string2Int(strs[0]);
				color = WWUitls.string2Int(strs[1]);
				dragType = WWUitls.string2Int(strs[2]);

				stringDataToPint(strs[3]);
				// Derived values are not stored, so they are recomputed here.
				if (graphType == 1) {
					decodeCircle();
				}
				if (graphType == 3) {
					// 三角的点信息还原为，角度和长个辅助边
					decodeTriangle();
				}
			}
		}
	}

	private void stringDataToPint(String strData) {

		// 0（直线）1（圆弧）2（曲线）3（三角）
		switch (graphType) {
		case 0:
			pts = new WWEntitiy[2];
			break;
		case 1:
			pts = new WWEntitiy[3];
			break;
		case 2:
			curvePts = new ArrayList<WWEntitiy>();
			break;
		case 3:
			pts = new WWEntitiy[3];
			break;
		default:
			break;
		}

		// Points are split on "+" and coordinates on ","; for non-curve types the point count must
		// not exceed the array allocated above.
		String[] strs = strData.split("\\+");
		if (strs != null && strs.length > 0) {
			for (int i = 0; i < strs.length; i++) {
				String[] xys = strs[i].split(",");
				WWEntitiy p = new WWEntitiy();
				p.x = WWUitls.string2Float(xys[0]);
				p.y = WWUitls.string2Float(xys[1]);

				if (graphType == 2) {
					curvePts.add(p);
				} else {
					pts[i] = p;
				}
			}
		}

	}

	public void stringDataToGraph(String strData, int angle, float w, float h,
			boolean reversal) {
		if (!TextUtils.isEmpty(strData)) {
			String[] strs = strData.split("\\|");
			if (strs != null && strs.length == 4) {

				graphType = WWUitls.string2Int(strs[0]);
				color = WWUitls.string2Int(strs[1]);
				dragType = WWUitls.string2Int(strs[2]);

				stringDataToPint(strs[3], angle, w, h, reversal);
				if (graphType == 1) {
					decodeCircle();
				}
				if (graphType == 3) {
					// 三角的点信息还原为，角度和长个辅助边
					decodeTriangle();
				}
			}
		}
	}

	/**
	 * 解析坐标数据，并按角度和镜像重置
	 */
	private void stringDataToPint(String strData, int angle, float w, float h,
			boolean reversal) {
		// 0（直线）1（圆弧）2（曲线）3（三角）
		switch (graphType) {
		case 0:
			pts = new WWEntitiy[2];
			break;
		case 1:
			pts = new WWEntitiy[3];
			break;
		case 2:
			curvePts = new ArrayList<WWEntitiy>();
			break;
		case 3:
			pts = new WWEntitiy[3];
			break;
		default:
			break;
		}

		String[] strs = strData.split("\\+");
		if (strs != null && strs.length > 0) {
			for (int i = 0; i < strs.length; i++) {
				String[] xys = strs[i].split(",");
				WWEntitiy p = new WWEntitiy();
				p.x = WWUitls.string2Float(xys[0]);
				p.y = WWUitls.string2Float(xys[1]);

				if (graphType == 2) {
					curvePts.add(p);
				} else {
					pts[i] = p;
				}
			}
		}

		// Rotation runs before mirroring because the mirror width depends on the rotated frame.
		if (angle != 0) {
			resetDataWithAgnelAndWidth(w, h, angle);
		}

		if (reversal) {
			if (angle < 0) {
				angle += 360;
			}

			// After a 90° or 270° turn the frame's width is h, e.g. angle -90 becomes 270 and
			// mirrors with h.
			if ((angle == 0) || (angle == 180)) {
				resetDataWithReversal(new WWEntitiy(w, h));
			} else {
				resetDataWithReversal(new WWEntitiy(h, w));
			}
		}

	}

	/**
	 * 重置角度和书面宽和高，
	 */
	private void resetDataWithAgnelAndWidth(float w, float h, int angle) {
		switch (graphType) {
		case 0:
			resetPWithAgnelAndWidth(pts[0], angle, w, h);
			resetPWithAgnelAndWidth(pts[1], angle, w, h);
			break;
		case 1:
			resetPWithAgnelAndWidth(pts[0], angle, w, h);
			resetPWithAgnelAndWidth(pts[1], angle, w, h);
			// 还原图像
			decodeCircle();
			break;
		case 2:

			for (int i = 0; i < curvePts.size(); i++) {

				resetPWithAgnelAndWidth(curvePts.get(i), angle, w, h);
			}
			break;
		case 3:
			resetPWithAgnelAndWidth(pts[0], angle, w, h);
			resetPWithAgnelAndWidth(pts[1], angle, w, h);
			resetPWithAgnelAndWidth(pts[2], angle, w, h);
			// 还原图像
			decodeTriangle();
			break;
		default:
			break;
		}
	}

	/**
	 * 重置角度和书面宽和高
	 */
	private void resetPWithAgnelAndWidth(WWEntitiy pt, int angel, float w,
			float h) {
		// Only 90, 180 and 270 (or their negatives) move the point. With w=100 and h=50, (10,20)
		// becomes (20,90), (90,30) and (30,10) respectively.
		if (angel < 0) {
			angel += 360;
		}
		if (angel == 90) {
			float x = pt.x;
			float y = pt.y;
			pt.x = y;
			pt.y = w - x;
		}

		if (angel == 180) {
			float x = pt.x;
			float y = pt.y;
			pt.x = w - x;
			pt.y = h - y;
		}

		if (angel == 270) {
			float x = pt.x;
			float y = pt.y;
			pt.x = h - y;
			pt.y = x;
		}
	}

	/**
	 * 获取结果
	 */
	private String pointDataToString() {
		// Writes "x,y" pairs joined by "+", e.g. "34.0,46.0+126.0,156.0", with no trailing
		// separator.
		StringBuilder sb = new StringBuilder();
		if (graphType == 2) {
			int size = curvePts.size();
			WWEntitiy p;
			for (int i = 0; i < size; i++) {
				p = curvePts.get(i);
				sb.append(p.x);
				sb.append(",");
				sb.append(p.y);
				if (i < size - 1) {
					sb.append("+");
				}
			}
		} else {
			// Every slot must be non-null; a circle's derived centre pts[2] is saved and read back
			// as well.
			int size = pts.length;
			WWEntitiy p;
			for (int i = 0; i < size; i++) {
				p = pts[i];
				sb.append(p.x);
				sb.append(",");
				sb.append(p.y);
				if (i < size - 1) {
					sb.append("+");
				}
			}
		}

		return sb.toString();
	}
}
