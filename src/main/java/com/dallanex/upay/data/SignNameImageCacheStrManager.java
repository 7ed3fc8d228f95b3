package com.dallanex.upay.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

/**
 * @Description:签名图片字符串的本地缓存管理类(单例)
 *    1.保证用户在进行签名上传时，不需要等待，快速跳入下一环节
 *    2.保证有不超过15个签名字符串入本地序列化文件
 */
public class SignNameImageCacheStrManager implements NetListener,Serializable{
    
	/**
	 * Static, so it is not serialized with the manager; every getInstance call replaces it, and
	 * all preference access below uses whichever context was passed last.
	 */
	private static Context context;
    private static final long serialVersionUID = 1L;
    private static final String TAG = "SignNameImageCacheStrManager";//日志的TAG标识
    private static final String SIGN_NAME_FILE_NAME = "signNameCache";//签名字符串的SharedPreferences文件名
    public static final String SIGN_NAME_KEY = "SignNameImageCacheStrManager";//要保存到本地文件的键
    private static final int MAX_CACHES = 15;//本地签名字符串缓存最大个数
    private static final int REQUESTID_SIGN = 2;//上传签名缓存请求id
    private static final String IS_UPLOADING_SIGN_NAME = "isUploading";//是否正在上传的签名字符串
    /**链表*/
    private LinkedList list = new LinkedList();//SignNameUploadingParams类型的实体
    /**当前上传的条目数*/
    int currentItem = 0;
    /**
     * Created on the first upload call and then reused; it reports back to this object through
     * NetListener.
     */
    UmpHttpController httpcontroller;

    /**
     * @Function：SignNameImageManager::getInstance
     * @Description:获得该类实例：
     *         context不为空，就从本地序列化文件获取单例，若获取正常则返回，若获取失败则创建一个新的单例返回。
     * @return：该类单例（SignNameImageCacheStrManager）
     */
    public static SignNameImageCacheStrManager getInstance(Context context) {
        // Without a context nothing can be read, so callers get null instead of a manager.
        if (context == null) {
            return null;
        }
        SignNameImageCacheStrManager.context = context;     
        // An object stored under SIGN_NAME_KEY must be of this class or the cast fails; with
        // nothing stored a new empty manager is returned, and it is only persisted once
        // writeObjToLocalFile runs.
        Object saved = SaveDataHelp.readObject(context, SIGN_NAME_KEY);
        return (SignNameImageCacheStrManager)(saved == null ? new SignNameImageCacheStrManager() : saved);
    }
    
    /**  
     * @Function：SignNameImageCacheStrManager::SignNameImageCacheStrManager
     * @Description: 私有构造
     */
    private SignNameImageCacheStrManager(){
        
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::removeEarliestSignNameStr
     * @Description:通过list中存的key删除最早存入的签名字符串：
     *		 list.size()<1情况：
     *			返回错误描述，完成动作返回
     *		list.size()>=1情况：
     *			获取链表首节点，提取其中的key：	
     *			关于本地签名文件的删除：
     *      	获取Editor对象，删除该key对应的记录，Editor对象提交数据，将数据保存回到应用中。
     * @return：void
     */
    private void removeEarliestSignNameStr() {
        UmpLog.i(TAG,"removeEarliestSignNameStr被执行了……");
        if(list.size()<1){
            UmpLog.i(TAG,"removeEarliestSignNameStr:list大小小于1");
            return;
        }
        // The list only grows at its tail, so the head is the oldest entry.
        SignNameUploadingParams firstParams = (SignNameUploadingParams) this.list.getFirst();//获取链表首节点
        String firstFileKey = firstParams.getUpayTradeNo();//获取首节点的单号
        SharedPreferences preferences = //获取SharedPreference对象的参数（签名文件名，私有数据）
                context.getSharedPreferences(SIGN_NAME_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();//获取Editor对象
        editor.remove(firstFileKey);//删除该键及其值
        editor.commit();//提交数据，将数据保存回到应用中
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::removeEarlistElementInList
     * @Description:删除本地签名缓存链表首元素(从管理类中删除)
     *      list.size()<1情况：
     *         返回
     *      list.size()>=1情况：
     *        list移除首节点，完成后返回。
     * @return：void
     */
    private void removeEarlistElementInList() {
        if(list.size()<1){
            UmpLog.i(TAG,"removeEarlistElementInList大小小于1");
            return;
        }
        this.list.removeFirst();
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::uploadingSignNameCache
     * @Description:上传签名图片字符串
     *      1.控制器为空时创建控制器；
     *      2.开启一个子线程，在该线程中：
     *           step1：打印链表中缓存的请求对象（SignNameUploadingParams）
     *           step2：取出当前下标currentItem处的请求对象并提交网络请求，下标加1
     * @return：void
     */
    public void uploadingSignNameCache() {
        if(httpcontroller == null){
            httpcontroller = new UmpHttpController(context,this);
        }
        // Each call sends at most one entry; the next call comes from onRequestSuccess or
        // onRequestFailure, so entries go out one at a time in list order.
        new Thread(new Runnable(){
            @Override
            public void run() {
                UmpLog.e("当前本地签名缓存个数为："+getCounterOfSignNameCaches());
                UmpLog.e("打印链表内容输出：start");
                for(int t=0;t<getCounterOfSignNameCaches();t++){
                    UmpLog.e(getElementInList(t).getTraceNo());
                }
                UmpLog.e("打印链表内容输出：end");
                if(currentItem<getCounterOfSignNameCaches()){
                    SignNameUploadingParams params = getElementInList(currentItem);
                    // The index moves past the entry before sending, so a failed entry is not
                    // resent by the next call.
                    currentItem++;
                    if(params != null){
                        uploadingSignNameCache(SignNameImageCacheStrManager.this,httpcontroller,params,REQUESTID_SIGN);
                    }
                }else{
                    UmpLog.i(TAG,"uploadingSignNameCache:本地已经没有可上传的签名字符串了！");
                    return;
                }
            }
        }).start();
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::uploadingSignNameCache
     * @Description:根据传入参数去提交网络请求
     *      step1：根据upayTradeNo去本地缓存获取signCtr
     *      step2：获取reqPairs,here携带参数
     *      step3：提交请求，传入参数requestID,reqPairs
     * @param:manager(SignNameImageCacheStrManager) 缓存实例
     * @param：httpcontroller(UmpHttpController) 控制器实例
     * @param：params(SignNameUploadingParams) 上传对象参数实例
     * @param：requestID(int) 请求id
     * @return：void
     */
    
    public void uploadingSignNameCache(SignNameImageCacheStrManager manager
            ,UmpHttpController httpcontroller,SignNameUploadingParams params,int requestID) {
        // Signatures live in the preferences file keyed by trade number, apart from the list; if
        // none is found no request is made and nothing here starts the next upload.
        String signCtr = manager.getSignNameStr(params.getUpayTradeNo());
        if(signCtr != null){
            ArrayList reqPairs = HttpDataReqUtil.getReqPairs("401010", new String[][] {
                        {"posLocation",params.getPosLocation()},
                        {"traceNo",params.getTraceNo()}, 
                        {"posId",params.getPosId()},
                        {"OSType",params.getOSType()},
                        {"appType",params.getAppType()}, 
                        {"signature", signCtr},
                        {"upayTradeNo",params.getUpayTradeNo()}
                    });
            // The marker stays the signature page's; onRequestSuccess finds the sent entry by index.
            httpcontroller.httpRequest(requestID, reqPairs);
        }else{
            UmpLog.i(TAG,"uploadingSignNameCache:本地签名缓存串signature为null");
            return;
        }    
    }

    /**
     * @Function：SignNameImageCacheStrManager::writeObjToLocalFile
     * @Description:将该管理器以SIGN_NAME_KEY序列化保存到本地
     * @return：void
     */
    public void writeObjToLocalFile() {
        // Saves the list and currentItem; the static context is not part of the saved state.
        SaveDataHelp.saveObject(context, SIGN_NAME_KEY, this);
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::isExceedMaxCaches
     * @Description:返回true或false，用来判断是否超过最多签名缓存数15个
     * @return：boolean
     */
    public boolean isExceedMaxCaches() {
        // Strictly greater: 15 entries gives false, 16 gives true.
        return getCounterOfSignNameCaches() > MAX_CACHES;
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::getKeyOfLastSignNameStr
     * @Description:获取上次签名缓存的key：
     *      list.size()<1情况：
     *        返回null，　完成动作返回
     *      list.size()>=1情况：
     *        返回上一次存入本地的签名对象里的单号key
     * @return：String 上一次保存到本地的签名对象key（单号）
     */
    public String getKeyOfLastSignNameStr() {
        if(list.size()<1){
            UmpLog.i(TAG,"getKeyOfLastSignNameStr:list大小小于1");
            return null;
        }
        // The tail is the entry added most recently; addSignNameStrToLocalFile stores the
        // signature under this key.
        return ((SignNameUploadingParams)this.list.getLast()).getUpayTradeNo();//获取上一次存入本地的签名对象里的单号key
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::getCounterOfSignNameCaches
     * @Description:获取当前签名缓存的总个数（由链表大小确定）
     * @return：int
     */
    public int getCounterOfSignNameCaches() {
        return list.size();
    }

    /**
     * @Function：SignNameImageCacheStrManager::removeSignNameStr
     * @Description:根据upayTradeNo(单号)删除本地签名文件中的单个签名记录
     *     1.upayTradeNo不为空：
     *        step1:获取SharedPreference，返回Editor，删除该单号对应的记录,Editor提交数据，将数据保存回到应用中。
     * @param：upayTradeNo
     * @return：void
     */
    public void removeSignNameStr(String upayTradeNo) {
        // An empty string is not rejected and is passed to remove as it is.
        if(upayTradeNo == null){
            UmpLog.i(TAG,"removeSignNameStr:传入的参数为null");
            return;
        }
        SharedPreferences preferences = 
                context.getSharedPreferences(SIGN_NAME_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.remove(upayTradeNo);
        editor.commit();
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::saveSignNameStrAndRequestParams
     * @Description:调用saveSignNameStrAndRequestParams()，模式为1（加入签名字符串和请求参数）.
     * @param：manager(SignNameImageCacheStrManager) 签名缓存实例
     * @param：params(SignNameUploadingParams) 上传对象参数实例
     * @param：signature(String) 上传签名字符串数据
     * @return：void
     */
    public void saveSignNameStrAndRequestParams(
            SignNameImageCacheStrManager manager,SignNameUploadingParams params,String signature){ 
        saveSignNameStrAndRequestParams
            (manager,params,1,signature);
        
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::addParamsObjToList
     * @Description:把签名字符串对象加入列表（签名个数）
     *     Step1： 确定传入的对象不为空
     *          Iterator接口，可用于遍历各种集合，如List,Set
     *          利用迭代的方法遍历列表，遍历中，找到列表中有跟要添加的单号相同的 ，输出日志，删去这条旧记录
     *          遍历完成后，将这条记录添加到list末尾（签名串以末元素的单号为key存入）。
     *     Step2：传入对象为空
     *          返回错误描述
     * @param：obj
     * @return：void
     */
    public void addParamsObjToList(SignNameUploadingParams obj) {
      //判断是否存在相同的单号的存在
        if(obj != null){
            // An entry with the same trade number is replaced by the new one at the tail, where
            // addSignNameStrToLocalFile takes the key from.
            for(Iterator iterator = this.list.iterator();iterator.hasNext();){
                if(((SignNameUploadingParams)iterator.next()).getUpayTradeNo().equals(obj.getUpayTradeNo())){
                    UmpLog.e("有订单号相同的……");
                    iterator.remove();
                    break;
                }
            }
            this.list.add(obj);//把签名字符串对象加入链表中
        }else{
            UmpLog.i(TAG,"addParamsObjToList：形参为null");
        }
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::addSignNameStrToLocalFile
     * @Description:把签名字符串以链表末元素的单号为key存入本地签名文件
     *      	Step1：形参数不为空且长度不为0
     *      	   文件操作SharedPreference，获取Editor对象，向Editor中添入此条记录，保存数据
     *		Step2:形参数为空或长度为0：
     *			返回错误描述
     * @param：signNameStr
     * @return：void
     */
    public void addSignNameStrToLocalFile(String signNameStr) {
      //通过名-值对的方式将签名字符串在本地文件存储起来
        if(signNameStr != null && !"".equals(signNameStr)){
            SharedPreferences preferences = //获取SharedPreference对象，应用中签名序列化文件名，私有类型
                    context.getSharedPreferences(SIGN_NAME_FILE_NAME, Context.MODE_PRIVATE);
            Editor editor = preferences.edit();//获取Editor对象
            // The key comes from the list tail, so the params object must be added first; with an
            // empty list nothing is stored, though commit still runs.
            if(getKeyOfLastSignNameStr() != null){
                editor.putString(getKeyOfLastSignNameStr(), signNameStr);//对Editor对象添入记录，保存（字符串格式）
            }
            editor.commit();//将数据回存到应用中
        }else{
            UmpLog.i(TAG,"addSignNameStrToLocalFile:形参为null");
        }
    }

    /**
     * @Function：SignNameImageCacheStrManager::saveSignNameStrAndRequestParams
     * @Description:将签名字符串（和对应的提交网络请求的参数）加入本地文件和文件列表:
     *      step1：输出是否超限及当前缓存数，根据签名缓存获取是否超限：
     *           超限情况：
     *               本地缓存删除最早的签名数据（removeEarlistSignNameCache）
     *      step2：当模式为1，将参数对象加入链表，签名字符串存入本地文件，设置正在上传的key
     *             当模式为2，仅将签名字符串存入本地文件
     *      step3：本地的序列化文件的写回
     * @param：manager（签名缓存实例）
     * @param：params（签名缓存参数对象）
     * @param：mode(int)（模式，1加入参数对象和签名字符串，2仅仅加入签名字符串）
     * @param：signature（签名字符串）
     * @return：void
     */
    private void saveSignNameStrAndRequestParams(
            SignNameImageCacheStrManager manager,SignNameUploadingParams params,int mode,String signature) {
        UmpLog.e("是否超过了最大要求缓存数："+manager.isExceedMaxCaches());
        UmpLog.e("当前的签名缓存数："+ manager.getCounterOfSignNameCaches());
        // Eviction runs before the add, so the new entry is never the one removed, and at most one
        // entry is evicted per save.
        if(manager.isExceedMaxCaches()){//step1：是否超过最大缓存数
            manager.removeEarlistSignNameCache();//超过最大缓存就删除最早的
        }
        // Any mode other than 1 or 2 stores nothing and only rewrites the saved manager.
        if(mode == 1){//添入请求对象和签名字符串的模式
            manager.addParamsObjToList(params);//step2:
            manager.addSignNameStrToLocalFile(signature);
            // Marks the new entry as the one being uploaded, since the signature page deletes by
            // this marker once its upload succeeds.
            manager.setIsUploadingKey(params.getUpayTradeNo());
        }else if(mode == 2){//仅仅添入签名字符串模式
            // Mode 2 stores the signature under whatever trade number is currently last in the
            // list.
            manager.addSignNameStrToLocalFile(signature);
        }
        // Written after every save so the list outlives the process.
        manager.writeObjToLocalFile();//写入本地缓存
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::removeEarlistSignNameCache
     * @Description:删除本地最早的签名缓存：
     *     1.移除“最早存入的签名字符串”:
     *      依据：本地签名字符串链的单号，删除“本地签名文件”中的这条记录
     *     2.删除本地签名缓存链表首元素
     * @return：void
     */
    public void removeEarlistSignNameCache() {
        //从本地文件中删除最早的签名字符串
        this.removeEarliestSignNameStr();
        //从内存中缓存队列中删除缓存的参数实体
        this.removeEarlistElementInList();
    }
    
    /**
     * @Function:SignNameImageCacheStrManager::setIsUploadingKey
     * @Description:设置正在上传的key
     *      获取sharedPreferences数据,通过editor写入，
     *      key为null或空
     *          删除该记录
     *      key不为null且不为空
     *          改为当前的key
     * @param：key 要上传的签名数据key
     * @return:void
     */
    public void setIsUploadingKey(String key){//SharedPreference存储方式设置键值
        SharedPreferences sharedPreferences = context.getSharedPreferences(SIGN_NAME_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // Both null and empty clear the marker; callers pass an empty string to clear it after an
        // upload.
        if("".equals(key)||key == null){
            editor.remove(IS_UPLOADING_SIGN_NAME);
        }else{
            editor.putString(IS_UPLOADING_SIGN_NAME, key);
        }
        editor.commit();
    }


    /**
     * @Function：SignNameImageCacheStrManager::getSignNameStr
     * @Description:根据upayTradeNo获取本地保存的签名字符串
     *      1.如果upayTradeNo(单号)为空：
     *              输出提示，返回null
     *      2.upayTradeNo不为空情况：
     *          step1:以SIGN_NAME_FILE_NAME和私有模式获取SharedPreference对象
     *          step2:利用key值将对应的签名字符串返回
     * @param:upayTradeNo
     * @return：String
     */
    public String getSignNameStr(String upayTradeNo) {
        if(upayTradeNo == null){
            UmpLog.i(TAG,"getSignNameStr:形参为null");
            return null;
        }
        SharedPreferences preferences =
                context.getSharedPreferences(SIGN_NAME_FILE_NAME, Context.MODE_PRIVATE);
        // Null when no signature is stored for this trade number.
        return preferences.getString(upayTradeNo, null);
    }
    
    public String getIsUploadingKey(){//获取已设好的键值
        SharedPreferences sharedPreferences = context.getSharedPreferences(SIGN_NAME_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(IS_UPLOADING_SIGN_NAME, null);
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::getElementInList
     * @Description:返回链表中index位置的对象
     *       条件：index>=0 且 index<链表大小
     *          返回链表的term。
     *       否则：
     *          返回null
     * @param：index
     * @return：SignNameUploadingParams
     */
    public SignNameUploadingParams getElementInList(int index) {
        // An out-of-range index gives null instead of an exception; the upload loop checks for it.
        if(index<0||index>=list.size()){
            return null;
        }
        return (SignNameUploadingParams)(list.get(index));
    }

    /**
     * @Function：SignNameImageCacheStrManager::removeElementInList
     * @Description:根据传入的单号删除链表中对应的元素：
     *      单号不为空条件：
     *          通过遍历列表，找到与upayTradeNo相对应的元素并移除。
     *       单号为空情况：
     *          返回错误描述
     * @param：upayTradeNo
     * @return：void
     */
    public void removeElementInList(String upayTradeNo){
        if(upayTradeNo == null){
            UmpLog.i(TAG,"removeElementInList:传入的参数为null");
        }else{
            UmpLog.i(TAG,"removeElementInList:当前传入的key为"+upayTradeNo);
            //遍历链表（从上至下遍历）
            ListIterator iterator = list.listIterator();//从位置0开始的列表迭代器
            while (iterator.hasNext()) {
                SignNameUploadingParams signNameUploadingParams = (SignNameUploadingParams) iterator.next();
                // Only the first match is removed; addParamsObjToList keeps trade numbers unique.
                if(upayTradeNo.equals(signNameUploadingParams.getUpayTradeNo())){
                    iterator.remove();
                    break;
                }
            }
        }
        return;
    }

    /**
     * @Function：SignNameImageCacheStrManager::removeSignNameStrAndParams
     * @Description:删除正在上传的签名字符串及其请求参数：
     *      从链表和本地签名文件中删除正在上传的key对应的记录，写回序列化文件，并清空正在上传的key
     * @param：manager(SignNameImageCacheStrManager) 签名缓存实例
     * @return：void
     */
    public void removeSignNameStrAndParams(SignNameImageCacheStrManager manager) {
        UmpLog.i("当前签名缓存的个数："+manager.getCounterOfSignNameCaches());
        // With no marker set the key is null, both removals only log, and the unchanged manager is
        // still written back.
        String key = manager.getIsUploadingKey();
        manager.removeElementInList(key);
        manager.removeSignNameStr(key);
        manager.writeObjToLocalFile();
        manager.setIsUploadingKey("");
    }
    
    /**
     * @Function：SignNameImageCacheStrManager::onRequestFailure
     * @Description:请求失败处理：
     *      获取签名缓存管理类SignNameImageCacheStrManager的单例，继续上传下一条签名缓存
     */
    @Override
    public void onRequestFailure(QueuedRequest request) {
        // On failure the entry stays in place, and the freshly read manager goes on from this
        // one's index, so the next entry in the list is tried.
        SignNameImageCacheStrManager manager = SignNameImageCacheStrManager.getInstance(context);
        manager.currentItem = currentItem;
        manager.uploadingSignNameCache();
    }

    /**
     * @Function：SignNameImageCacheStrManager::onRequestSuccess
     * @Description:请求成功处理：删除已上传的签名缓存，然后继续上传
     * @return：void
     */
    @Override
    public void onRequestSuccess(QueuedRequest request) {
        switch (request.requestId) {
        case REQUESTID_SIGN:
            UmpLog.e("收到了返还报文……");
            Map returnMap = null;
            try {
                // An unparseable reply keeps the entry and starts no further upload.
                returnMap = HttpDataRecUtil.xmlDataToMap(request.result.toString());
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            // Only retCode "0000" deletes the uploaded entry; any other code is handled as a
            // failed upload.
            String retCode = (String) returnMap.get("retCode");
            UmpLog.e("返还码为"+retCode);
            if(!"0000".equals(retCode)){
                onRequestFailure(request);
                break;
            }
            
            SignNameImageCacheStrManager manager = SignNameImageCacheStrManager.getInstance(context);
            if(manager != null){
                // This manager sent the entry just before its index.
                String key = getElementInList(currentItem - 1).getUpayTradeNo();
                //删除该上传成功的缓存字符串及其参数
                manager.removeElementInList(key);
                manager.removeSignNameStr(key);
                manager.writeObjToLocalFile();
                
                // The sent element has left the list, so the freshly read manager goes on one step
                // back from this one's index, at the entry that followed it: with [A,B] and
                // currentItem 1 after sending A, removing A gives [B] and currentItem 0 points at B.
                manager.currentItem = currentItem - 1;
            }else{
                UmpLog.i(TAG,"onRequestSuccess:签名缓存管理器为null");
            }
            manager.uploadingSignNameCache();//继续上传下一条签名缓存
            break;
        }
    }

}
