/*
 * Fetches the merchant's messages from the server, lists them and remembers which ones the user
 * has opened. The constructor builds the view with the list hidden, shows a progress dialog and
 * sends the query. The NetListener callbacks then close the dialog and parse the XML reply into
 * msgList, one map per message element, and only after that does initList fill and reveal the
 * list. Read state is one comma-separated id string in saved data. getReadedMsgId reads it for the
 * adapter, and setReaded appends to it when an item is tapped, which also forwards to a detail
 * view.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.adapter.MessageCenterAdapter;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName: DallanexMsgCenter
 * @Description: 消息中心
 */
public class DallanexMsgCenter extends DallanexBaseLayout implements NetListener {

    /**
     * 已读消息ID的存储键
     */
    private static final String KEY_READEDMSGID = "readedmsgid";

    /**
     * Created in the constructor after initView; the constructor and both callbacks use it for the
     * progress dialog and the request.
     */
    private UmpHttpController httpController;

    /**
     * Id passed with the message query to httpRequest.
     */
    private static final int REQUESTID_GETMSG = 46568;

    ViewManageActivity viewManageactivity;

    private View msgCenterView = null;

    /**
     * Raw list of maps from child tag name to text, filled by onRequestSuccess; initList iterates
     * it, so it must not run before a successful reply.
     */
    private ArrayList msgList;

    public DallanexMsgCenter(ViewManageActivity context) {
        super(context);
        viewManageactivity = context;
        // The view is built first so the progress dialog and the later list fill have a layout to
        // work on; the request goes out last.
        initView(context);
        httpController = new UmpHttpController(context, this);
        httpController.showProgress("正在查询最新消息...", true);
        getMsgFromServer();
    }

    private void getMsgFromServer() {
        ArrayList pairs = HttpDataReqUtil.getReqPairs("401021",
                new String[][] {
                    {
                        "merId",
                        UserManager.getInstantce().getMerId(),
                    }
                });
        httpController.httpRequest(REQUESTID_GETMSG, pairs);
    }

    /**
     * Returns null when nothing is saved, else the saved ids split on commas, e.g. "3,7" gives
     * ["3","7"] and "3" gives ["3"].
     */
    private String[] getReadedMsgId() {
        String ids = SaveDataHelp.readData(viewManageactivity, KEY_READEDMSGID);
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        if (ids.indexOf(",") < 0) {
            return new String[] {
                ids
            };
        } else {
            return ids.split(",");
        }

    }

    private void initList() {
        ListView listview = (ListView) msgCenterView
                .findViewById(R.id.msgCenterListLv);
        listview.setVisibility(View.VISIBLE);
        listview.setDivider(viewManageactivity.getResources().getDrawable(
                R.drawable.list_line2));
        // Four parallel lists indexed by list position, so the click handler can look up a row's
        // data by position; a message lacking one of the tags leaves null in that slot.
        final ArrayList<String> contents = new ArrayList<String>();
        final ArrayList<String> titles = new ArrayList<String>();
        final ArrayList<String> times = new ArrayList<String>();
        final ArrayList<String> ids = new ArrayList<String>();
        Iterator iter = msgList.iterator();
        while (iter.hasNext()) {
            Map map = (Map) iter.next();
            titles.add((String) map.get("title"));
            times.add((String) map.get("date"));
            contents.add((String) map.get("content"));
            ids.add((String) map.get("id"));
        }

        // The adapter receives the read ids, possibly null, as they stand now; later taps do not
        // update this array.
        listview.setAdapter(new MessageCenterAdapter(viewManageactivity, titles,
                times, ids, getReadedMsgId()));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Because the adapter's read-id array is fixed, the tapped row is greyed here
                // directly as well as being saved.
                setReaded(ids.get(position));
                TextView tv = (TextView) view.findViewById(R.id.msgcenterMsgTv);
                if (tv != null) {
                    tv.setTextColor(Color.GRAY);
                }
                viewManageactivity.ForwardView(new DallanexMsgCenterDetail(
                        viewManageactivity, titles.get(position), times.get(position),
                        contents.get(position), "消息中心"));
            }
        });

    }

    /**
     * With nothing saved, stores the id alone; otherwise returns early if the id is already there,
     * else appends ",id". E.g. saved "3", tap 7 gives "3,7"; tapping 3 again leaves it unchanged.
     */
    final void setReaded(String id) {
        String ids = SaveDataHelp.readData(viewManageactivity, KEY_READEDMSGID);
        if (TextUtils.isEmpty(ids)) {
            SaveDataHelp.saveData(viewManageactivity, KEY_READEDMSGID, id);
        } else {
            String[] oldids = getReadedMsgId();
            if (oldids != null) {
                for (String old : oldids) {
                    if (old.equals(id)) {
                        // 已保存Id
                        return;
                    }
                }
            }
            SaveDataHelp.saveData(viewManageactivity, KEY_READEDMSGID, ids
                    + "," + id);
        }
    }

    /**
     * Inflates the layout under a title bar whose back button returns to the root view, and hides
     * the list until data arrives; returns this layout.
     */
    public View initView(Context context) {
        msgCenterView = View.inflate(context, R.layout.message_center, null);
        initTopTitleView(context, msgCenterView, "消息中心", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewManageactivity.backRootView();
            }
        });
        addView(msgCenterView);
        ((ListView) msgCenterView.findViewById(R.id.msgCenterListLv))
                .setVisibility(View.INVISIBLE);
        return this;
    }

    @Override
    public void onRequestFailure(QueuedRequest request) {
        // Skips UI work when the activity is finishing, so no dialog is shown on a closing
        // activity.
        if (viewManageactivity.isFinishing()) {
            return;
        }
        httpController.closeWaiteDialog();
        GlobalUtil.alertDia(viewManageactivity, "提示", "网络错误，请稍后再试");
    }

    @Override
    public void onRequestSuccess(QueuedRequest request) {
        if (viewManageactivity.isFinishing()) {
            return;
        }
        httpController.closeWaiteDialog();
        UmpLog.i("消息中心", "reust:" + request.result);
        String result = (String) request.result;
        // On an empty body the dialog is already closed but the list stays invisible.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Newlines, tabs, spaces and carriage returns are removed from the whole reply, inside
        // text values too, so only element nodes remain between tags.
        Element root = XMLUtil.loadXMLString(
                result.replace("\n", "").replace("\t", "").replace(" ", "")
                        .replace("\r", "")).getDocumentElement();
        // 响应码
        String retCode = root.getElementsByTagName("retCode").item(0)
                .getFirstChild().getNodeValue();
        UmpLog.i(retCode);
        // Only "0000" counts as success; any other code shows a toast and leaves the list hidden.
        if ("0000".equals(retCode)) {
            // Only children named message are kept. Each of their child elements becomes a map
            // entry, e.g. <message><id>5</id><title>A</title></message> gives {id=5, title=A}.
            NodeList msgs = root.getElementsByTagName("messages").item(0)
                    .getChildNodes();
            msgList = new ArrayList();
            if (msgs != null) {
                for (int i = 0; i < msgs.getLength(); i++) {
                    Node msgNode = msgs.item(i);
                    if (msgNode.getNodeName().equals("message")) {
                        NodeList mapNodes = msgNode.getChildNodes();
                        Map map = new HashMap();
                        for (int j = 0; j < mapNodes.getLength(); j++) {
                            Node mapNode = mapNodes.item(j);
                            UmpLog.i("解析放入map" + mapNode.getNodeName() + ":"
                                    + mapNode.getTextContent());
                            map.put(mapNode.getNodeName(), mapNode
                                    .getTextContent());
                        }
                        msgList.add(map);
                    }
                }
            }

            // Runs even when no message was found, showing an empty list.
            initList();
        } else {
            GlobalUtil.showToast(viewManageactivity, "下载数据出错，请重试");
        }
    }

}
