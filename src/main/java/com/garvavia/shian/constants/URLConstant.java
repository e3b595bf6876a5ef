package com.garvavia.shian.constants;

import android.os.Environment;

import java.io.File;

public class URLConstant {
	public static String imagepath="/YYCBS/SHIAN/images/";
	public static String jsonpath="/YYCBS/SHIAN/json/";

	public static File getStorage=Environment.getExternalStorageDirectory();
	public static String getDir=getStorage+jsonpath;
	public static String getimgDir=getStorage+imagepath;
}
