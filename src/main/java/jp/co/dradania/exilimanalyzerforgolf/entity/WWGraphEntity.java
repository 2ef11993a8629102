/*
 * Holds every drawn graph plus the one being drawn, and passes rescale, angle and mirror updates
 * on to each graph. Graphs round-trip through one string in which each graph's own text is joined
 * with "/". Parsing replaces the list rather than appending to it.
 */
package jp.co.dradania.exilimanalyzerforgolf.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WWGraphEntity
{
	public List<GraphEntity> graphEntitiys = new ArrayList<GraphEntity>();
	/**
	 * 当前正在绘画的图形
	 */
	public GraphEntity curentGraphEntity;
	/**
	 * 是否已经进行了图形初始化操作（ 第一次进行图形操作时 进行一次图形数据加载才）
	 */
	public boolean drawInit;
	/*
	 *点下去之前的点
	 */
	public float down_x;
	public float down_y;
	
	/**
	 * 根据倍率重新绘制图形(如：屏幕旋转是) 并重置控点
	 */
	public void resetDataWithF(double f)
	{
		for (GraphEntity graphEntity : graphEntitiys)
		{
			graphEntity.resetDataWithF(f);
		}
	}
	/**
	 * 角度变换时 更新数据
	 */
	public void resetDataWithAngle(int newAngle,WWEntitiy lastLinePointE)
	{
		for(GraphEntity graphEntity:graphEntitiys)
		{
			graphEntity.resetDataWithAngle(newAngle, lastLinePointE);
		}
	}
	
	/**
	 * 图形左右反转后重新更新图形和控点
	 */
	public void resetDataWithReversal(WWEntitiy lastLinePointE)
	{
		for(GraphEntity graphEntity:graphEntitiys)
		{
			graphEntity.resetDataWithReversal(lastLinePointE);
		}
	}
	/**
	 * 把以"/"分隔的字符串解析为图形列表
	 * @param strData 图形数据字符串
	 */
	public void stringDataToGraphEntity(String strData)
	{
		curentGraphEntity = null;
		// Clearing first means a null or empty string leaves no graphs and no current graph.
		graphEntitiys.clear();
		if (!TextUtils.isEmpty(strData))
		{
			 // String.split drops trailing empty pieces, so "a/b/" gives two graphs. A leading or
			 // doubled "/" still hands an empty string to GraphEntity.
			 String[] grapStrEntitys = strData.split("/");
			 if(grapStrEntitys!=null&&grapStrEntitys.length>0)
			 {
				 for (String grapStrEntity : grapStrEntitys)
				 {
					 graphEntitiys.add(new GraphEntity(grapStrEntity));
				 }
			 }
		}
	}
	/**
	 * 把以"/"分隔的字符串解析为图形列表
	 * @param strData 图形数据字符串
	 */
	public void stringDataToGraphEntity(String strData, int oldAngle, float oldWidth, float oldHeight, boolean isLeft )
	{
		curentGraphEntity = null;
		graphEntitiys.clear();
		if (!TextUtils.isEmpty(strData))
		{
			 String[] grapStrEntitys = strData.split("/");
			 if(grapStrEntitys!=null&&grapStrEntitys.length>0)
			 {
				 for (String grapStrEntity : grapStrEntitys)
				 {
					 // The saved angle, size and isLeft flag go unchanged to every graph.
					 graphEntitiys.add(new GraphEntity(grapStrEntity, oldAngle, oldWidth, oldHeight, isLeft));
				 }
			 }
		}
	}
	/**
	 * 把图形数据转化为字符串
	 */
	public String graphDataToString()
	{
		StringBuilder sbr = new StringBuilder();
		if(graphEntitiys.size()>0)
		{
			int graphEntitiysCount = graphEntitiys.size();
			for(int i = 0 ; i < graphEntitiysCount ; i++)
			{
				sbr.append(graphEntitiys.get(i).graphDataToString());
				// The "/" goes only between items, so one graph has no separator. An empty list
				// returns "", which parses back to no graphs.
				if(i< graphEntitiysCount -1)
				{
					sbr.append("/");
				}
			}
		}
		return sbr.toString();
	}
	
	
	
}
