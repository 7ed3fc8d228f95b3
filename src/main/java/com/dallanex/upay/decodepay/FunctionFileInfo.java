/*
 * Reports this payment function's display name and version number 5 to the function loader.
 */
package com.dallanex.upay.decodepay;

import com.dallanex.upay.functionload.IFunctionFileInfo;

public class FunctionFileInfo implements IFunctionFileInfo{
	public FunctionFileInfo(){}
    public String getFunctionName(){
       return "我要付款";
    }
    public int getVersion(){
       return 5;
    }
}
