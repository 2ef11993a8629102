/*
 * Converts rotations into three angles in degrees, each in the range atan2 gives (-180 to 180).
 * The public entry transToRodrigues takes three angles in degrees. CalcRotDegEuler turns them into
 * chained axis-angle matrices (RMat) and composes them. CalcRotDeg then reads the angles back from
 * where the composed matrix sends the unit X and Y vectors. Angle3D serves as both vector and
 * angle triple; as an inner class it needs an Angle3DUtil instance, whose degToRad it uses in
 * ToRad.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

/**
 * 運算 Angle3D Util.
 */
public class Angle3DUtil {
    /**
     * Lengths below this count as zero: a rotation this small becomes the identity matrix, a
     * vector this short normalizes to (0,0,0), and CalcRotDeg gives up on a projection this short.
     */
    public static final double MIN_VAL           = 0.0000001;

    /**
     * 度 到 弧度.
     */
    public double              degToRad(double src) {
                                   // Example: 90 gives PI/2, and -180 gives -PI.
                                   return ((src / 180.0) * Math.PI);
                               }

    /**
     * 弧度 到 度.
     */
    public double              radToDeg(double src) {
                                   // Inverse of degToRad: PI/2 gives 90. The atan2 results that
                                   // CalcRotDeg passes in lie in -PI..PI, so they come out in
                                   // -180..180.
                                   return ((180.0 * src) / Math.PI);
                               }

    /**
     * Rodrigues 向量から3次元180～-180度に変換
     */
    private Angle3D CalcRotDegRodriguez(Angle3D _rRot) {
        // 弧度表記
        Angle3D rad = _rRot.ToRad();
        // The vector is read as an axis-angle vector: its direction is the axis, and its length,
        // now in radians, is the angle.
        RMat R = new RMat(rad);
        return CalcRotDeg(R);
    }

    /**
     * オイラー角度から3次元180～-180度変換
     */
    private Angle3D CalcRotDegEuler(Angle3D _rRot) {
        // 弧度表記
        Angle3D rad = _rRot.ToRad();
        // These unit axes are turned along with each step, so each later rotation is about the
        // already rotated axis, not the fixed one.
        Angle3D XVec = new Angle3D(1, 0, 0);
        Angle3D YVec = new Angle3D(0, 1, 0);
        Angle3D ZVec = new Angle3D(0, 0, 1);
        // First rotation: x_ radians about X; the Y and Z axes are then carried along by it.
        RMat Rx = new RMat(XVec.Mul(rad.x_));
        YVec = Rx.rotate(YVec);
        ZVec = Rx.rotate(ZVec);
        // Second rotation: y_ radians about Y as left by the first step; only Z still needs to be
        // carried along.
        RMat Ry = new RMat(YVec.Mul(rad.y_));
        ZVec = Ry.rotate(ZVec);
        RMat Rz = new RMat(ZVec.Mul(rad.z_));
        // Rx is applied first and Rz last, because Mul computes this * val and rotate multiplies
        // the matrix by the vector.
        RMat Rxyz = Rz.Mul(Ry.Mul(Rx));
        return CalcRotDeg(Rxyz);
    }

    /**
     * RMatから3次元180～-180度に変換
     */
    private Angle3D CalcRotDeg(RMat _rR) {
        final Angle3D XVec = new Angle3D(1, 0, 0);
        final Angle3D YVec = new Angle3D(0, 1, 0);

        // データを回転、x_,y_,っ収集
        Angle3D worldX = _rR.rotate(XVec);
        // Only where X and Y land is needed; the image of Z is not used.
        Angle3D worldY = _rR.rotate(YVec);
        Angle3D dst = new Angle3D(0, 0, 0);

        // These are projections of the rotated Y onto the y-z plane and onto the x-y plane, taken
        // as (y, x) so the angle is measured from the Y axis. The rotated X is projected onto the
        // z-x plane with z negated.
        Angle3D YYZ = new Angle3D(worldY.y_, worldY.z_, 0);
        Angle3D YYX = new Angle3D(worldY.y_, worldY.x_, 0);
        Angle3D XXmZ = new Angle3D(worldX.x_, -worldX.z_, 0);

        // When any projection is shorter than MIN_VAL its angle is undefined, and all three angles
        // come back as 0. Example: 90 degrees about Z sends Y to (-1,0,0), so the y-z projection
        // is (0,0) and (0,0,0) is returned.
        if ((YYZ.GetNorm() < MIN_VAL) || (YYX.GetNorm() < MIN_VAL) || (XXmZ.GetNorm() < MIN_VAL)) {
            return dst;
        }

        YYZ = YYZ.Normalize();
        // Example: 30 degrees about X sends Y to (0, 0.866, 0.5), and atan2(0.5, 0.866) gives x =
        // 30. The x-y projection (0.866, 0) gives z = 0, and X stays (1,0,0), giving y = 0.
        dst.x_ = radToDeg(Math.atan2(YYZ.y_, YYZ.x_));

        // x_-y_平面へ投影、z_軸の回転算出
        YYX = YYX.Normalize();
        // The angle is negated, so a rotation that tilts the Y axis towards +X yields a negative
        // z.
        dst.z_ = radToDeg(-Math.atan2(YYX.y_, YYX.x_));

        // z_-x_平面へ投影、y_軸の回転算出
        XXmZ = XXmZ.Normalize();
        // Because z is negated before atan2, an X tilted towards -Z gives a positive y.
        dst.y_ = radToDeg(Math.atan2(XXmZ.y_, XXmZ.x_));

        return dst;
    }

    /************************************************************
     * 回転変換の基本行列
     ************************************************************/
    class RMat {
        /**
         * Row-major 3x3 matrix, indexed as m_[row][col].
         */
        public double[][] m_;

        /**
         * All entries start at 0.0, and Mul fills every one.
         */
        RMat() {
            m_ = new double[3][3];
        }

        /**
         * Builds the rotation of rot_.GetNorm() radians about the direction of rot_, using
         * Rodrigues' formula.
         */
        RMat(Angle3D rot_) {
            m_ = new double[3][3];

            // 回転軸
            Angle3D n = rot_.Normalize();
            // 回転量
            double s = rot_.GetNorm();

            // Near-zero angles give the identity, so the axis of a zero-length vector is never
            // used.
            if (s < MIN_VAL) {
                m_[0][0] = 1.0;
                m_[0][1] = 0.0;
                m_[0][2] = 0.0;
                m_[1][0] = 0.0;
                m_[1][1] = 1.0;
                m_[1][2] = 0.0;
                m_[2][0] = 0.0;
                m_[2][1] = 0.0;
                m_[2][2] = 1.0;
            } else {
                m_[0][0] = (n.x_ * n.x_) * (1.0 - Math.cos(s)) + Math.cos(s);
                m_[0][1] = (n.x_ * n.y_) * (1.0 - Math.cos(s)) - n.z_ * Math.sin(s);
                m_[0][2] = (n.x_ * n.z_) * (1.0 - Math.cos(s)) + n.y_ * Math.sin(s);
                m_[1][0] = (n.y_ * n.x_) * (1.0 - Math.cos(s)) + n.z_ * Math.sin(s);
                m_[1][1] = (n.y_ * n.y_) * (1.0 - Math.cos(s)) + Math.cos(s);
                m_[1][2] = (n.y_ * n.z_) * (1.0 - Math.cos(s)) - n.x_ * Math.sin(s);
                m_[2][0] = (n.z_ * n.x_) * (1.0 - Math.cos(s)) - n.y_ * Math.sin(s);
                m_[2][1] = (n.z_ * n.y_) * (1.0 - Math.cos(s)) + n.x_ * Math.sin(s);
                m_[2][2] = (n.z_ * n.z_) * (1.0 - Math.cos(s)) + Math.cos(s);
            }
        }

        /**
         * Returns the matrix times src as a column vector and leaves src unchanged.
         */
        Angle3D rotate(Angle3D src) {
            Angle3D dst = new Angle3D(0, 0, 0);

            dst.x_ = src.x_ * m_[0][0] + src.y_ * m_[0][1] + src.z_ * m_[0][2];
            dst.y_ = src.x_ * m_[1][0] + src.y_ * m_[1][1] + src.z_ * m_[1][2];
            dst.z_ = src.x_ * m_[2][0] + src.y_ * m_[2][1] + src.z_ * m_[2][2];

            return dst;
        }

        /**
         * Matrix product this * val; applying the result rotates by val first, then by this.
         */
        RMat Mul(RMat val) {
            RMat dst = new RMat();

            dst.m_[0][0] = m_[0][0] * val.m_[0][0] + m_[0][1] * val.m_[1][0]
                    + m_[0][2] * val.m_[2][0];
            dst.m_[0][1] = m_[0][0] * val.m_[0][1] + m_[0][1] * val.m_[1][1]
                    + m_[0][2] * val.m_[2][1];
            dst.m_[0][2] = m_[0][0] * val.m_[0][2] + m_[0][1] * val.m_[1][2]
                    + m_[0][2] * val.m_[2][2];
            dst.m_[1][0] = m_[1][0] * val.m_[0][0] + m_[1][1] * val.m_[1][0]
                    + m_[1][2] * val.m_[2][0];
            dst.m_[1][1] = m_[1][0] * val.m_[0][1] + m_[1][1] * val.m_[1][1]
                    + m_[1][2] * val.m_[2][1];
            dst.m_[1][2] = m_[1][0] * val.m_[0][2] + m_[1][1] * val.m_[1][2]
                    + m_[1][2] * val.m_[2][2];
            dst.m_[2][0] = m_[2][0] * val.m_[0][0] + m_[2][1] * val.m_[1][0]
                    + m_[2][2] * val.m_[2][0];
            dst.m_[2][1] = m_[2][0] * val.m_[0][1] + m_[2][1] * val.m_[1][1]
                    + m_[2][2] * val.m_[2][1];
            dst.m_[2][2] = m_[2][0] * val.m_[0][2] + m_[2][1] * val.m_[1][2]
                    + m_[2][2] * val.m_[2][2];

            return dst;
        }
    }

    /**
     * 一般行列オペレーション（3次元180～-180度的に変換の場合使用）	
     */
    public class Angle3D {
        /**
         * x, y and z stay 0 until roundInt fills them; the math only uses x_, y_ and z_.
         */
        public int    x, y, z;
        public double x_, y_, z_;

        Angle3D(double _x, double _y, double _z) {
            x_ = _x;
            y_ = _y;
            z_ = _z;
        }

        /**
         * z_の符号を反転.
         */
        public void round() {
            // The check keeps a zero from turning into -0.0.
            if (z_ != 0) {
                z_ = (-1) * z_;
            }
        }

        /**
         * Negates y_ and z_ and, like round, leaves zeros as they are.
         */
        public void roundBySubjectArea() {
            if (y_ != 0) {
                y_ = (-1) * y_;
            }
            if (z_ != 0) {
                z_ = (-1) * z_;
            }
        }

        /**
         * 四捨五入.
         */
        public void roundInt() {
            // Math.round rounds halves upward: 2.5 gives 3, and -2.5 gives -2.
            x = (int) Math.round(x_);
            y = (int) Math.round(y_);
            z = (int) Math.round(z_);
        }

        Angle3D ToRad() {
            return new Angle3D(degToRad(x_), degToRad(y_), degToRad(z_));
        }

        double GetNorm() {
            // Norm
            return Math.sqrt(x_ * x_ + y_ * y_ + z_ * z_);
        }

        Angle3D Normalize() {
            double norm = GetNorm();
            // A zero vector has no direction, so (0,0,0) is returned instead of dividing by zero.
            if (Math.abs(norm) < MIN_VAL) {
                return (new Angle3D(0, 0, 0));
            } else {
                return (new Angle3D(x_ / norm, y_ / norm, z_ / norm));
            }
        }

        /**
         * OpenGL座標系に変換
         */
        Angle3D ToGLFrame() {
            // (x, y, z) becomes (x, z, -y); ToMTFrame maps that back to (x, y, z).
            return (new Angle3D(x_, z_, -y_));
        }

        /**
         * Motion3座標系に変換
         */
        Angle3D ToMTFrame() {
            return (new Angle3D(x_, -z_, y_));
        }

        /**
         * Scales all three components; here it turns a unit axis into an axis-angle vector.
         */
        Angle3D Mul(double val) {
            return (new Angle3D(x_ * val, y_ * val, z_ * val));
        }
    }

    /**
     * Takes three angles in degrees, applied about X, then the rotated Y, then the twice-rotated
     * Z. Returns them re-expressed by CalcRotDeg in -180..180 degrees.
     */
    public Angle3DUtil.Angle3D transToRodrigues(double pRot_x, double pRot_y, double pRot_z) {
        Angle3D src = new Angle3D(pRot_x, pRot_y, pRot_z);
        // x_,y_,z_軸の回転をRodriguesの向量に転換格納
        return CalcRotDegEuler(src);
    }

}
