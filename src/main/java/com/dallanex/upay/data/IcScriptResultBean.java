/*
 * Plain holder of two public IC script result strings; toString lists both values.
 */
package com.dallanex.upay.data;

public class IcScriptResultBean
{
  public String icResult55;
  public String icRewriteReslut;

  public String toString()
  {
    return "IcScriptResultBean [icResult55=" + icResult55 + ", icRewriteReslut="
      + icRewriteReslut + "]";
  }
}
