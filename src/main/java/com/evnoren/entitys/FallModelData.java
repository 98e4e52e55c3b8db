/*
 * Groups one head FallModel with a list of further FallModel entries.
 */
package com.evnoren.entitys;

import java.util.List;

public class FallModelData{
	public FallModel head;
	public List<FallModel> model;
}
