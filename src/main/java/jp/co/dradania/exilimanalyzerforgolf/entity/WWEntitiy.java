/*
 * Mutable two-dimensional point with float x and y coordinates.
 */
package jp.co.dradania.exilimanalyzerforgolf.entity;

public class WWEntitiy
{
	public float x;
	public float y;
	public WWEntitiy(float ox,float oy)
	{
		x = ox;
		y = oy;
	}
	public WWEntitiy()
	{
	}
}
