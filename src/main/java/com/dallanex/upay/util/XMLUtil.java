package com.dallanex.upay.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 类说明: XML 字符串解析
 */
public class XMLUtil {

	/**
	 * 方    法：loadXMLString
	 * 功能说明：把 XML 字符串解析为 Document（按字符读取，忽略声明中的编码）
	 * @param xml XML 文本
	 * @return Document，xml 为空或解析失败时返回 null
	 */
	public static Document loadXMLString(String xml) {
		if (xml == null || xml.length() == 0) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			UmpLog.e("XMLUtil", "XML解析错误:" + e);
			return null;
		}
	}
}
