/*
 * Mutable position and size of one component, with its index and height limit.
 */
package com.evnoren.entitys;

public class FallModel{
	public float x;
	public float y;
	public float width;
	public float height;
	public float componentMaxHeight = 6.8499866F;
	public int componentIndex;
}
