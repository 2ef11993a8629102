/*
 * Holds the string constant naming the app's C2D_MESSAGE permission.
 */
package jp.co.dradania.exilimanalyzerforgolf;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.dradania.exilimanalyzerforgolf.permission.C2D_MESSAGE";
    }
}
