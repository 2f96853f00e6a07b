/*
 * Defines three enums of constants; the ENUM_PARAM names, through toString, serve as the Intent
 * extra keys MainActivity uses when it starts other activities.
 */
package com.elnotro.bakecake;

public class CommonUtil
{
	public enum ENUM_VIDEOACTION
	{
		aciton_logo
	}

	;

	public enum ENUM_RESULT
	{
		eResult_Failed,
		eResult_Camera,
		eResult_Picture,
		eResult_Cancel,
		eResult_Success,
		eResult_Finish
	}

	public enum ENUM_PARAM
	{
		eParam_ObjectName,
		eParam_FuncName,
		eParam_FileName,
		eParam_OpenType,
		eParam_WebviewUrl,
		eParma_Title
	}
}
