/*
 * Parses server response strings into maps, lists and data beans. Each XML method strips every
 * newline, tab, space and carriage return, hands the text to XMLUtil.loadXMLString, and walks only
 * the root element's direct children, reading a child's text as the node value of its first child.
 * Simple elements become map entries keyed by element name, while the list elements merInfos,
 * apps, provs and merinfos are walked one level deeper into lists or beans. getInitResult builds
 * on xmlDataToMap, and parseMerIdentify reads a JSON array whose identity field uses caret- and
 * pipe-delimited text. All methods are static and share no state.
 */
package com.dallanex.upay.util;

import android.text.TextUtils;
import android.util.Log;

import com.dallanex.upay.data.FunctionBean;
import com.dallanex.upay.data.InitializeReceive;
import com.dallanex.upay.data.MerChantListBean;
import com.dallanex.upay.data.MersInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 类说明: 相应数据解析类
 */
public class HttpDataRecUtil {

    /**
     * 方    法：getBindedMerList
     * 功能说明：解析查询已绑定商户返回数据
     * @param rec
     * @return Map 返回查询到的已绑定商户信息
     */
    public static Map getBindedMerList(String rec) {

        // Whitespace is removed so that indentation between tags does not turn into text nodes in
        // the DOM. It also removes spaces inside values, so "<a>x y</a>" is read as "xy".
        rec = rec.replace("\n", "");
        rec = rec.replace("\t", "");
        rec = rec.replace(" ", "");
        rec = rec.replace("\r", "");
        Map resultMap = null;
        Document doc = XMLUtil.loadXMLString(rec);
        resultMap = new HashMap();
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes();
        Node childNode;

        for (int i = 0; i < nodeList.getLength(); i++) {
            childNode = nodeList.item(i);
            UmpLog.i(childNode.getNodeName());
            
            // Empty elements have no children and are skipped, so their names never appear in the
            // map.
            if (childNode.hasChildNodes()) {
                // Only an element with exactly one child node is recorded. "<retCode>00</retCode>"
                // gives retCode→"00", while an element holding two child elements is ignored.
                if (childNode.getChildNodes().getLength() == 1) {
                    Node fNode = childNode.getFirstChild();
                    if (fNode != null) {
                        String nodeValue = fNode.getNodeValue();
                        // An element whose only child is itself an element has a null node value.
                        // It is stored as an empty string rather than skipped.
                        if (nodeValue == null) {
                            nodeValue = "";
                        }
                        // If the same element name appears twice, the later value replaces the
                        // earlier one.
                        resultMap.put(childNode.getNodeName(), nodeValue);
                    }
                } 
            }
        }
        return resultMap;
    }

    /**
     * 方    法：getCitiesList
     * 功能说明：解析商户信息列表，其余节点按名称取值
     * @param rec
     * @return Map
     */
    public static Map getCitiesList(String rec) {
        rec = rec.replace("\n", "");
        rec = rec.replace("\t", "");
        rec = rec.replace(" ", "");
        rec = rec.replace("\r", "");
        Map resultMap = null;
        Document doc = XMLUtil.loadXMLString(rec);
        resultMap = new HashMap();
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes();
        Node childNode;

        for (int i = 0; i < nodeList.getLength(); i++) {
            childNode = nodeList.item(i);
            // The name comparison is case-sensitive. Every other child goes to the else branch as
            // a plain name/value entry.
            if (childNode.getNodeName().equals("merInfos")) {
                // 处理城市列表循环
                List list = new ArrayList();

                NodeList cityNodes = childNode.getChildNodes();
                for (int j = 0; j < cityNodes.getLength(); j++) {
                    MersInfoBean merInfosBean = new MersInfoBean();

                    // Each child of merInfos is treated as one city whatever its own element name
                    // is. Only its name and mer children are read.
                    Node cityNode = cityNodes.item(j);
                    NodeList infoNodes = cityNode.getChildNodes();

                    // Mer values are kept in document order. An empty mer element adds "" so that
                    // positions are preserved.
                    ArrayList merList = new ArrayList();
                    for (int k = 0; k < infoNodes.getLength(); k++) {
                        // 市区名称
                        if (infoNodes.item(k).getNodeName().equals("name")) {
                            Node fNode = infoNodes.item(k).getFirstChild();
                            // An empty name element sets the name to "". If a city has no name
                            // element, setName is never called for it.
                            if (fNode == null)
                                merInfosBean.setName("");
                            else
                                merInfosBean.setName(fNode.getNodeValue());
                        }

                        // 商户
                        if (infoNodes.item(k).getNodeName().equals("mer")) {
                            Node fNode = infoNodes.item(k).getFirstChild();
                            if (fNode == null)
                                merList.add("");
                            else
                                merList.add(fNode.getNodeValue());
                        }
                    }
                    merInfosBean.setMers(merList);
                    list.add(merInfosBean);
                }
                // A second merInfos element would replace the first list under the same key.
                resultMap.put("merInfos", list);
            } else {
                // Unlike getBindedMerList, an empty element is stored as "". An element with
                // several children stores only its first child's value, which is null if that
                // child is an element.
                Node fNode = childNode.getFirstChild();
                if (fNode == null)
                    resultMap.put(childNode.getNodeName(), "");
                else
                    resultMap.put(childNode.getNodeName(), fNode.getNodeValue());
            }
        }
        return resultMap;
    }


    /**
     * 方    法：getData
     * 功能说明：得到后台应用列表
     * @param rec
     * @return ArrayList
     */
    public static ArrayList getData(String rec) {

        rec = rec.replace("\n", "");
        rec = rec.replace("\t", "");
        rec = rec.replace(" ", "");
        rec = rec.replace("\r", "");

        Document doc = XMLUtil.loadXMLString(rec);
        ArrayList appList = new ArrayList();
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes();

        Node appsNode;
        for (int i = 0; i < nodeList.getLength(); i++) {
            // Every apps element is processed, and all of their apps are appended to the same
            // result list.
            if (nodeList.item(i).getNodeName().equals(("apps"))) {
                appsNode = nodeList.item(i);
                NodeList appsNodeList = appsNode.getChildNodes();

                for (int j = 0; j < appsNodeList.getLength(); j++) {
                    // Each child of apps becomes one FunctionBean, filled from whichever of the
                    // known child tags it contains. Tags that are not recognised are ignored.
                    FunctionBean bean = new FunctionBean();
                    bean.setType("1");
                    Node appNode = appsNodeList.item(j);
                    NodeList appNodeList = appNode.getChildNodes();
                    int z = 0;
                    try {
                        for (z = 0; z < appNodeList.getLength(); z++) {
                            // 应用id
                            if (appNodeList.item(z).getNodeName().equals("appId")) {
                                Node fNode = appNodeList.item(z).getFirstChild();
                                if (fNode == null)
                                    bean.setId("");
                                else
                                    bean.setId(fNode.getNodeValue());
                            }
                            // 应用名称
                            if (appNodeList.item(z).getNodeName().equals("appName")) {
                                Node fNode = appNodeList.item(z).getFirstChild();
                                if (fNode == null)
                                    bean.setName("");
                                else
                                    bean.setName(fNode.getNodeValue());
                            }
                            // 应用图标地址
                            if (appNodeList.item(z).getNodeName().equals("iconUrl")) {
                                Node fNode = appNodeList.item(z).getFirstChild();
                                if (fNode == null)
                                    bean.setIconUrl("");
                                else
                                    bean.setIconUrl(fNode.getNodeValue());
                            }
                            // 应用状态
                            if (appNodeList.item(z).getNodeName().equals("appState")) {
                                Node fNode = appNodeList.item(z).getFirstChild();
                                // An empty appState element gives status -1.
                                if (fNode == null)
                                    bean.setStatus(-1);
                                else
                                    bean.setStatus(Integer.parseInt(fNode.getNodeValue()));
                            }
                            // 应用网址
                            if (appNodeList.item(z).getNodeName().equals("appUrl")) {
                                Node fNode = appNodeList.item(z).getFirstChild();
                                if (fNode == null)
                                    bean.setCodeUrl("");
                                else
                                    bean.setCodeUrl(fNode.getNodeValue());
                            }
                            // 版本号
                            if (appNodeList.item(z).getNodeName().equals("updateCount")) {
                                Node fNode = appNodeList.item(z).getFirstChild();
                                if (fNode == null)
                                    bean.setVersion("");
                                else
                                    bean.setVersion(fNode.getNodeValue());
                            }
                            // 应用md5
                            if (appNodeList.item(z).getNodeName().equals("appMd5")) {
                                Node fNode = appNodeList.item(z).getFirstChild();
                                if (fNode == null)
                                    bean.setCodeFileMD5("");
                                else
                                    bean.setCodeFileMD5(fNode.getNodeValue());
                            }
                        }
                    } catch (Exception e) {
                        Log.e("dallanex", "后台应用配置出错");
                        e.printStackTrace();
                        // 配置有误的应用不加入列表
                        continue;
                    }
                    // The code file name is the text after the last slash: ".../pkg/app.zip" gives
                    // "app.zip". With no slash, lastIndexOf returns -1 and the whole URL is used.
                    String codeUrl = bean.getCodeUrl();
                    if (codeUrl != null && !"".equals(codeUrl)) {
                        String codeFileName = codeUrl.substring(codeUrl
                                .lastIndexOf("/") + 1);
                        bean.setCodeFileName(codeFileName);// 应用文件名称
                    }

                    bean.setType("1");
                    appList.add(bean);
                }
            }
        }
        return appList;
    }


    /**
     * 方    法：getProvinces
     * 功能说明：解析省份列表，其余节点按名称取值
     * @param rec
     * @return Map
     */
    public static Map getProvinces(String rec) {

        rec = rec.replace("\n", "");
        rec = rec.replace("\t", "");
        rec = rec.replace(" ", "");
        rec = rec.replace("\r", "");

        Document doc = XMLUtil.loadXMLString(rec);
        Map                resultMap = new HashMap();
        // provList is created once. If there are several provs elements, their values accumulate
        // in this single list, stored under "provs".
        ArrayList          provList = new ArrayList();
        NodeList           nodeList  = doc.getDocumentElement().getChildNodes();
        Node               fNode;
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeName().equals("provs")) {
                // 处理省份列表
                NodeList provNodes = nodeList.item(i).getChildNodes();
                // Each province is the first child's value of each child of provs, whatever that
                // child's name is. An empty child adds "".
                for (int z = 0; z < provNodes.getLength(); z++) {
                    fNode = provNodes.item(z).getFirstChild();
                    if (fNode == null)
                        provList.add("");
                    else
                        provList.add(fNode.getNodeValue());
                }
                resultMap.put("provs", provList);
            } else {
                // Other root children are stored by name. An empty element maps to "".
                fNode = nodeList.item(i).getFirstChild();
                if (fNode == null)
                    resultMap.put(nodeList.item(i).getNodeName(), "");
                else
                    resultMap.put(nodeList.item(i).getNodeName(),
                            fNode.getNodeValue());

            }

        }
        return resultMap;
    }

    /**
     * 方    法：getInitResult
     * 功能说明：解析初始化接口返回的返回码
     * @param result
     * @return InitializeReceive 返回初始化结果对象，无数据时为null
     */
    public static InitializeReceive getInitResult(String result) {

        InitializeReceive bean = null;
        // This reuses xmlDataToMap, so only root children that hold a single text node can be read
        // here.
        Map xmlDataToMap = xmlDataToMap(result);
        // A map with no entries, for example when nothing could be parsed, makes this method
        // return null instead of an empty bean.
        if (xmlDataToMap !=null && xmlDataToMap.size() != 0 ){
            bean = new InitializeReceive();
            // A key missing from the response leaves the matching field null. Each value is cast
            // to String.
            String retCode = (String) xmlDataToMap.get("retCode");
            String retMsg = (String) xmlDataToMap.get("retMsg");
            String rpid = (String) xmlDataToMap.get("rpid");
            String terminalId = (String) xmlDataToMap.get("terminalId");
            String newestClientVersion = (String) xmlDataToMap.get("newestClientVersion");
            String updateFlag = (String) xmlDataToMap.get("updateFlag");
            String downloadUrl = (String) xmlDataToMap.get("downloadUrl");
            String newestUmpVer = (String) xmlDataToMap.get("newestUmpVer");
            String newestUmpSeq = (String) xmlDataToMap.get("newestUmpSeq");
            String accessType = (String) xmlDataToMap.get("accessType");
			// The XML key versionName fills the bean's newest-version-name field.
			String versionName = (String) xmlDataToMap.get("versionName");
            
            bean.setRetCode(retCode);
            bean.setRetMsg(retMsg);
            bean.setRpid(rpid);
            bean.setTerminalId(terminalId);
            bean.setNewestClientVersion(newestClientVersion);
			bean.setNewestVersionName(versionName);
            bean.setNewestUmpSeq(newestUmpSeq);
            bean.setNewestUmpVer(newestUmpVer);
            bean.setUpdateFlag(updateFlag);
            bean.setDownloadUrl(downloadUrl);
            bean.setAccessType(accessType);
        }
        return bean;
    }    
    
    /**
     * 方    法：getPayeesList
     * 功能说明：解析获取收款方列表消息
     * @param result
     * @return Map 返回收款方列表信息
     */
    public static Map getPayeesList(String result) {
        
        result = result.replace("\n", "");
        result = result.replace("\t", "");
        result = result.replace(" ", "");
        result = result.replace("\r", "");

        Map                resultMap = null;
        Document           doc       = XMLUtil.loadXMLString(result);
        ArrayList          payeesList = new ArrayList();
        resultMap = new HashMap();
        Element            root      = doc.getDocumentElement();
        NodeList           nodeList  = root.getChildNodes();
        Node               childNode;
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            childNode = nodeList.item(i);
            UmpLog.i(childNode.getNodeName());
            
            if (childNode.hasChildNodes()) {
                // The name compared here is lowercase "merinfos", and the match is case-sensitive,
                // unlike the "merInfos" used in getCitiesList.
                if ("merinfos".equals(childNode.getNodeName())){
                    NodeList childNodes = childNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        // Node type 1 is Node.ELEMENT_NODE, so text nodes between the mer elements
                        // are skipped.
                        if (childNodes.item(j).getNodeType() == 1){
                            if ("mer".equals(childNodes.item(j).getNodeName())){
                                Node fNode = childNodes.item(j).getFirstChild();
                                // An empty mer element adds "" to keep list positions.
                                if (fNode ==null){
                                    payeesList.add("");
                                }else{
                                    payeesList.add(fNode.getNodeValue());
                                }
                            }
                        }
                    }
                }
                // This check also runs for merinfos itself. A merinfos holding exactly one mer is
                // stored under "merinfos" with a null value, because its only child is an element.
                if (childNode.getChildNodes().getLength() == 1) {
                        Node fNode = childNode.getFirstChild();
                        if (fNode != null) {
                            resultMap.put(childNode.getNodeName(), fNode.getNodeValue());
                        }
                }
            }
            
        }
        // payeesList is always present in the result, as an empty list when no mer was found.
        resultMap.put("payeesList", payeesList);
        return resultMap;
    }

    
    /**
     * 方    法：xmlDataToMapObj
     * 功能说明：将xml格式转成map
     * @param result xml数据
     * @return Map 返回xml数据的map对象
     */
    public static Map xmlDataToMapObj(String result) {
        
        result = result.replace("\n", "");
        result = result.replace("\t", "");
        result = result.replace(" ", "");
        result = result.replace("\r", "");
        Map                resultMap = null;
        Document           doc       = XMLUtil.loadXMLString(result);
        resultMap = new HashMap();
        // If no document is returned, an empty map is returned rather than null.
        if (doc != null){
            Element            root      = doc.getDocumentElement();
            NodeList           nodeList  = root.getChildNodes();
            try {
                Node               childNode;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    childNode = nodeList.item(i);
                    if (childNode.hasChildNodes()) {
                        if (childNode.getChildNodes().getLength() == 1) {
                            Node fNode = childNode.getFirstChild();
                            if (fNode != null) {
                                
                                // Same rule as getBindedMerList: only an element with exactly one
                                // child is stored. Here, an element child gives a null value
                                // instead of "".
                                resultMap.put(childNode.getNodeName(), fNode.getNodeValue());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("HttpDataRecUtil", "解析返回数据出现异常");
            }
        }
        return resultMap;
    }
    
    
    /**
     * 方    法：xmlDataToMap
     * 功能说明：将xml格式转成map
     * @param result
     * @return Map 返回xml数据的map对象
     */
    public static Map xmlDataToMap(String result) {

        result = result.replace("\n", "");
        result = result.replace("\t", "");
        result = result.replace(" ", "");
        result = result.replace("\r", "");
        Map                resultMap = null;
        Document           doc       = XMLUtil.loadXMLString(result);
        resultMap = new HashMap();
        // A null document gives an empty map, which getInitResult then turns into a null result.
        if (doc != null){
            Element            root      = doc.getDocumentElement();
            NodeList           nodeList  = root.getChildNodes();
            try {
                Node               childNode;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    childNode = nodeList.item(i);
                    if (childNode.hasChildNodes()) {
                        if (childNode.getChildNodes().getLength() == 1) {
                            Node fNode = childNode.getFirstChild();
                            if (fNode != null) {
                                resultMap.put(childNode.getNodeName(), fNode.getNodeValue());
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("HttpDataRecUtil", "解析返回数据出现异常");
            }
        }
        return resultMap;
    }

    
    /**
     * 方    法：getRetCode
     * 功能说明：获取retCode，根据请求节点名称不同，获取retCode
     * @param result
     * @param tagName 请求报文名称标识，即请求节点名称
     * @return String 请求报文的返回码
     */
    public static String getRetCode(String result, String tagName) {
        
        UmpLog.i("HttpDataRecUtil", result);
        // A null or empty response returns "" before any string operation is attempted.
        if(result ==null || "".equals(result)){
            return "";
        }
        
        result = result.replace("\n", "");
        result = result.replace("\t", "");
        result = result.replace(" ", "");
        result = result.replace("\r", "");

        Document doc = XMLUtil.loadXMLString(result);
        
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes();

        // The first root child whose name equals tagName wins. Its first child's value is
        // returned, so any element can be read this way, not only a return code.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node fNode = nodeList.item(i).getFirstChild();
            if (nodeList.item(i).getNodeName().equals(tagName)) {
                if (fNode == null) {
                    return "";
                } else {
                    return fNode.getNodeValue();
                } 
            }
        }

        // "" is returned both when no element matches and when the matching element is empty.
        return "";
    }
    
    /**
     * 方    法：parseMerIdentify
     * 功能说明：解析返回的含有商户自定义签名信息的商户列表
     * @param rec json格式
     * @return ArrayList
     */
    public static ArrayList parseMerIdentify(String rec) {
        
         ArrayList merList = new ArrayList();
        try {
             // Bare missing values are rewritten as empty strings so that the JSON parses.
             // {"a":,"b":} becomes {"a":"","b":""}.
             rec = rec.replace(":,", ":\"\",");
             rec =  rec.replace(":}", ":\"\"}");
             JSONArray json = new JSONArray(rec);
 
             //mers begin 
             MerChantListBean mersBean = null;
             for(int i = 0; i <json.length();i++){
                 // getString throws JSONException when a key is missing. The catch then returns
                 // the merchants completed before this one.
                 JSONObject merJson = json.getJSONObject(i);
                 mersBean = new MerChantListBean();
                 mersBean.setMerId(merJson.getString("merId"));
                 mersBean.setMerName(merJson.getString("merName"));
                 // userSigns is read as a string and then parsed again as a nested JSON array.
                 String userSigns = merJson.getString("userSigns");
                 //userSigns begin
                 JSONArray userSignArray = new JSONArray(userSigns);
                 ArrayList userSignList = new ArrayList();
                 
                 for (int j = 0; j < userSignArray.length(); j++){
                     JSONObject userSignsJson = userSignArray.getJSONObject(j);
                     MerChantListBean.userSign userSignBean = new MerChantListBean.userSign();
                     userSignBean.setUserSignId(userSignsJson.getString("userSignId"));
                     
                     // 解析用户身份信息
                     
                     String userSignMsg = userSignsJson.getString("userSignMsg");
                     
                     // A userSign with an empty userSignMsg is not added to the list at all.
                     if (!TextUtils.isEmpty(userSignMsg)){
                         // Entries are separated by ^, and each entry is split on | into id, label
                         // and value. "1|Name|Tom^2|Phone" gives (1,Name,Tom) and (2,Phone,""),
                         // with a missing label or value becoming "".
                         String[] array = userSignMsg.split("\\^");
                         ArrayList<MerChantListBean.Identify> identifies = new ArrayList<MerChantListBean.Identify>();
                         for(int k = 0; k < array.length; k++){
                             MerChantListBean.Identify idBean = new MerChantListBean.Identify();
                             String[] parts = array[k].split("\\|");
                         
                             if(parts !=null && parts.length > 0){
                                 idBean.setId(parts[0]);
                                 if (parts.length >= 2) {
                                      idBean.setLabel(parts[1]);
                                 }else{
                                     idBean.setLabel("");
                                 }
                                 if (parts.length >= 3) {
                                     idBean.setValue(parts[2]);
                                }else{
                                      idBean.setValue("");
                                 }
                                 identifies.add(idBean);
                             }
                         }
                         userSignBean.setIdentyties(identifies);
                         userSignList.add(userSignBean);
                     }
                     //userSigns end
                 }
                 // The list is set even when it is empty, so a merchant with no usable signs still
                 // gets a non-null list.
                 mersBean.setUerSigns(userSignList);
                 // mers end
                 merList.add(mersBean);
             }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return merList;
     }        

    }
