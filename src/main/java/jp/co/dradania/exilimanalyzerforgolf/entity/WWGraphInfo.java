/*
 * Stored drawing record that links a graph id to a video or a video pair. The numbered fields hold
 * the data, size, angle and reversal for videos 1 and 2.
 */
package jp.co.dradania.exilimanalyzerforgolf.entity;

public class WWGraphInfo
{
	public String graphId;
	public String videoId;
	public String twoVideoId;

	public String graphData;
	public String graphData1;
	public String graphData2;
	
	public int angle;
	
	//双画面主画面
	public int graphWidth;
	public int graphHeight;
	//双画面视频1数据
	public int graphWidth1;
	public int graphHeight1;
	public int angle1;
	public int reversal1;
	//双画面视频2数据
	public int graphWidth2;
	public int graphHeight2;
	public int angle2;
	public int reversal2;
}
