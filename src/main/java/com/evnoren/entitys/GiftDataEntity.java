/*
 * Holds one gift's fields as public values; getImageRes passes imgName to
 * EmosTools.getEmosResByTag and returns its int.
 */
package com.evnoren.entitys;

import com.evnoren.utils.EmosTools;

public class GiftDataEntity {
	public int count;
	public String unit;
	public float price; //实际价格
	public int showPrice;//显示价格
	public String name;
	public String imgName;
	public int id;
	public int charm; //获得的魅力值
	
	public int getImageRes()
	{
		return EmosTools.getEmosResByTag(imgName);
	}
}
